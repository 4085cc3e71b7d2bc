/*
 * Holds a typed payload with a numeric return code and message, exposed as getCode, getMessage and
 * getData. isSuccess compares the code with defineSuccessCode(), so a subclass decides which code
 * counts as success.
 */
package unnamed;

public class BaseResponse<T> {

  private static final int default_success_code = 200;

  private T data;
  private int retCode;
  private String retMsg;


  public int getCode() {
    return retCode;
  }

  public void setCode(int code) {
    this.retCode = code;
  }

  public String getMessage() {
    return retMsg;
  }

  public void setMessage(String message) {
    this.retMsg = message;
  }

  public T getData() {
    return data;
  }

  public void setData(T data) {
    this.data = data;
  }

  public boolean isSuccess() {
    return retCode == defineSuccessCode();
  }

  /**
   * default success code
   * completely in need to override the code of success by inheritance.
   */
  protected int defineSuccessCode() {

    // Base value is 0, so without an override only a response whose code is 0 is a success.
    return 0;
  }

  @Override public String toString() {
    return "RxBaseResponse{" +
        "retCode=" + retCode +
        ", retMsg='" + retMsg + '\'' +
        ", data=" + data +
        '}';
  }
}
