/*
 * Lists the operations a platform layer must supply for payment, vendor login and logout, order
 * reconciliation and navigation; 12 of its 15 methods report back asynchronously through a
 * dsbridge CompletionHandler<String>.
 */
package com.example.littleGame.service;

import com.example.littleGame.model.PayInfo;

import wendu.dsbridge.CompletionHandler;

public interface SDKInterface {
    void alipay(String data, CompletionHandler<String> handler);
    void wechatPay(PayInfo payInfo, CompletionHandler<String> handler);
    void huaweiLogin(CompletionHandler<String> handler);
    void huaweiAutoLogin(CompletionHandler<String> handler);
    void huaweiLogout(CompletionHandler<String> handler);
    void huaweiPay(String data, String currencyName, CompletionHandler<String> handler);
    void miLogin(CompletionHandler<String> handler);
    void miAutoLogin(CompletionHandler<String> handler);
    void xiaomiPay(String data, CompletionHandler<String> handler);
    void oneClickLogin(CompletionHandler<String> handler);
    void notifyOrderOver(String orderId, CompletionHandler<String> callback);
    void checkMissOrders(CompletionHandler<String> handler);
    /**
     * These three take no handler, so callers receive no result.
     */
    void logout();
    void openCommonMall();
    void backToGameActivity();
}
