package unnamed;

import com.megvii.licensemanager.ILicenseManager;

public interface IdCardLicence extends ILicenseManager {

    /**
     * 获取授权包信息
     *
     * @param liscence 授权信息
     * @return 授权包信息
     */
    String getContext(String liscence);

    /**
     * 激活授权包
     *
     * @param directKey 授权码
     * @return 返回授权过期时间， 返回0代表授权失败
     */
    public long activateLicence(String directKey);

    /**
     * 获取授权包中SDK版本号
     *
     * @return SDK版本号
     */
    public String getVersion();

}
