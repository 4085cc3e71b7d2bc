package com.garlevel.loan.main.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.garlevel.loan.base.BaseApplication;
import com.garlevel.loan.base.timer.BaseScheduleJob;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContactInfo;
import unnamed.Logger;
import unnamed.SpUtils;

/**
 * 定时读取通讯录（需要READ_CONTACTS权限），startGetContactsJob之后才启用
 */
public class GetContactsJob extends BaseScheduleJob {

    public static final String KEY_STARTED = "key_get_contacts_job_started";

    @Override
    public boolean isEnabled() {
        return SpUtils.getBoolean(KEY_STARTED, false);
    }

    @Override
    public long getDelay() {
        return 0;
    }

    @Override
    public int getPeriod() {
        return 24 * 60 * 60;
    }

    @Override
    public void doWork() {
        Context context = BaseApplication.getInstance();
        if (context.checkCallingOrSelfPermission("android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        List<ContactInfo> contacts = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContactInfo contact = new ContactInfo();
                contact.contactName = cursor.getString(0);
                contact.contactPhone = cursor.getString(1);
                contacts.add(contact);
            }
            cursor.close();
        }
        Logger.d("GetContactsJob", "read " + contacts.size() + " contacts");
    }
}
