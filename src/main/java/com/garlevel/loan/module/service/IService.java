package com.garlevel.loan.module.service;

/**
 * 服务接口
 */
public interface IService {
}
