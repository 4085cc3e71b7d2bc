package com.garlevel.loan.module.service;

/**
 * Marker contract for the login module, adding no methods to IService.
 */
public interface ILoginModuleService extends IService {
}
