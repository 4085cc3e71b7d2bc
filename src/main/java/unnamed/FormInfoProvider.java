/*
 * Single-method contract for objects that supply a UserInfoAuth.FormInfo.
 */
package unnamed;

import com.garlevel.loan.credit.net.response.UserInfoAuth;

public interface FormInfoProvider {
    UserInfoAuth.FormInfo getFormInfo();
}
