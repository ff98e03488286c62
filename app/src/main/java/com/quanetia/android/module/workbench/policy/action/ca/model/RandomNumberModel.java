package com.quanetia.android.module.workbench.policy.action.ca.model;

/**
 * Description : 获取随机数
 */
public class RandomNumberModel extends BaseResponseModel<RandomNumberEntity> {



}
