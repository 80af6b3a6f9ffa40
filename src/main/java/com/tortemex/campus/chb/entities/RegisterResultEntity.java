package com.tortemex.campus.chb.entities;

/**
 * 注册的返回，与登录的返回相同：info 中是新用户的 id 和令牌
 */
public class RegisterResultEntity extends LoginEntity {
}
