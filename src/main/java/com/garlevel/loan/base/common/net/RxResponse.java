package com.garlevel.loan.base.common.net;

import unnamed.BaseResponse;

/**
 * The response envelope of the app's API interfaces: the same envelope as {@link BaseResponse}.
 */
public class RxResponse<T> extends BaseResponse<T> {
}
