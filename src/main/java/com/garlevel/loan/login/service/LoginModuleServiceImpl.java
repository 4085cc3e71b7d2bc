/*
 * Implements ILoginModuleService with an empty body and adds no members of its own.
 */
package com.garlevel.loan.login.service;

import com.garlevel.loan.module.service.ILoginModuleService;

public class LoginModuleServiceImpl implements ILoginModuleService {

}
