/*
 * Process-wide in-memory cache for the logged-in user's data: auth status, product detail and
 * groups, credit info, bound cards and three ID-card image byte arrays. Network results are handed
 * in through the add methods and read back through getters, many of which turn a missing object
 * into false, an empty string or "0". The single instance is built lazily by the nested holder
 * class on the first getInstance call. clear() drops everything, so callers must add data again
 * after it.
 */
package com.garlevel.loan.credit.m.repository;

import com.garlevel.loan.credit.net.response.BindBankCardInfo;
import com.garlevel.loan.credit.net.response.CreditInfo;
import com.garlevel.loan.credit.net.response.ProductDetail;
import com.garlevel.loan.credit.net.response.ProductGroup;
import com.garlevel.loan.credit.net.response.UserInfoAuth;

import java.util.ArrayList;
import java.util.List;

public class MemoryData {

    private UserInfoAuth infoAuth;
    private ProductDetail productDetail;
    private List<ProductGroup> productGroups;
    private CreditInfo creditInfo;
    /**
     * Never null: it is created here and only ever cleared or refilled, so getBindCardInfos
     * returns a list in every case, possibly empty.
     */
    private List<BindBankCardInfo> bindBankCardInfos = new ArrayList<>();

    private byte[] peopleImgBytes;
    private byte[] portraitImgBytes;
    private byte[] chinaImgBytes;

    private MemoryData() {

    }

    public static MemoryData getInstance() {
        return MemoryDataHolder.INSTANCE;
    }

    /**
     * Synchronized on the singleton. It replaces the whole auth object; passing null makes the
     * is-checks below return false and the string getters return empty.
     */
    public synchronized void addUserInfoAuth(UserInfoAuth infoAuth) {
        this.infoAuth = infoAuth;
    }

    /**
     * @return 是否实名
     */
    public boolean isRealName() {
        return infoAuth != null && infoAuth.status == UserInfoAuth.STATUS_REALNAME;
    }

    public boolean isBasicAuth() {
        return infoAuth != null && infoAuth.baseStatus == UserInfoAuth.STATUS_BASE_AUTH;
    }

    public boolean isBindBankCard() {
        return infoAuth != null && infoAuth.cardStatus == UserInfoAuth.STATUS_CARD_BINDED;
    }

    /**
     * The empty string comes back only when no auth object is stored; a stored object whose field
     * is null yields null.
     */
    public String getAvatarUrl() {
        return infoAuth != null ? infoAuth.avatarUrl : "";
    }

    public String getUserPhone() {
        return infoAuth != null ? infoAuth.phone : "";
    }

    public String getUserName() {
        return infoAuth != null ? infoAuth.username : "";
    }

    public String getUserIdentityNo() {
        return infoAuth != null ? infoAuth.userIdentityNo : "";
    }

    public String getLoaningOrder() {
        return creditInfo != null ? creditInfo.loaningOrder : "";
    }

    public void addProductDetail(ProductDetail productDetail) {
        this.productDetail = productDetail;
    }

    public ProductDetail getProductDetail() {
        return productDetail;
    }

    public void addProductGroups(List<ProductGroup> productGroups) {
        this.productGroups = productGroups;
    }

    public List<ProductGroup> getProductGroups() {
        return productGroups;
    }

    /**
     * Falls back to "0", not the empty string, when no product detail is stored.
     */
    public String getRepayMethod() {
        return productDetail != null ? productDetail.repayMethod : "0";
    }

    public String getProductName() {
        return productDetail != null ? productDetail.productName : "";
    }

    public String getHelpUrl() {
        return productDetail != null ? productDetail.helpUrl : "";
    }

    public void addCreditInfo(CreditInfo creditInfo) {
        this.creditInfo = creditInfo;
    }

    public CreditInfo getCreditInfo() {
        return creditInfo;
    }

    /**
     * Copies the elements into the cache's own list, so later changes to the caller's list do not
     * show here. A null list makes addAll throw.
     */
    public void addBindCardInfos(List<BindBankCardInfo> list) {
        bindBankCardInfos.clear();
        bindBankCardInfos.addAll(list);
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<BindBankCardInfo> getBindCardInfos() {
        return bindBankCardInfos;
    }

    /**
     * Linear scan that returns the first card whose cardNo equals the argument ignoring case.
     * Returns null when the list is empty or nothing matches.
     */
    public BindBankCardInfo getBindCardInfo(String cardNo) {
        if (bindBankCardInfos.size() != 0) {
            for (BindBankCardInfo bindBankCardInfo : bindBankCardInfos) {
                if (bindBankCardInfo.cardNo.equalsIgnoreCase(cardNo))
                    return bindBankCardInfo;
            }
        }
        return null;
    }

    public void addIdcardPeopleImage(byte[] peopleImgBytes) {
        this.peopleImgBytes = peopleImgBytes;
    }
    public byte[] getPeopleImgBytes() {
        return peopleImgBytes;
    }

    public void addIdcardPortraitImage(byte[] portraitImgBytes) {
        this.portraitImgBytes = portraitImgBytes;
    }
    public byte[] getPortraitImgBytes() {
        return portraitImgBytes;
    }

    public void addIdcardChinaImage(byte[] chinaImgBytes) {
        this.chinaImgBytes = chinaImgBytes;
    }
    public byte[] getChinaImgBytes() {
        return chinaImgBytes;
    }

    public void clear() {
        productDetail = null;
        creditInfo = null;
        infoAuth = null;

        peopleImgBytes = null;
        portraitImgBytes = null;
        chinaImgBytes = null;

        bindBankCardInfos.clear();

        // addProductGroups stores the list by reference, so clearing it here also empties the list
        // object the caller passed in.
        if (productGroups != null) {
            productGroups.clear();
            productGroups = null;
        }
    }

    /**
     * Holder idiom: INSTANCE is created when this class is first touched from getInstance, and
     * class initialization makes that creation happen once.
     */
    static class MemoryDataHolder {
        private static final MemoryData INSTANCE = new MemoryData();
    }


}
