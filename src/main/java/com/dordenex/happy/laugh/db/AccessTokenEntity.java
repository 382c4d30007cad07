package com.dordenex.happy.laugh.db;

/**
 * 用户授权
 * 
 */
public class AccessTokenEntity {

}
