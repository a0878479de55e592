// Stand-in for Umeng's push SDK (com.umeng.umsdk:push): the callback of PushAgent.register.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
