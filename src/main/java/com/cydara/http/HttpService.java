/*
 * Declares the server calls as a Retrofit interface. A Retrofit instance turns each method into an
 * HTTP POST and decodes the reply into the declared result type. The reply is handed out as an
 * RxJava Observable that sends nothing until subscribed. Apart from uploadImage's multipart file,
 * every argument travels as a URL query parameter, and a null argument leaves its parameter out.
 * Paths have no leading slash, so each resolves beneath the base URL's path. Several paths are
 * shared by more than one method, such as LoginCheck, UpdateSafeSet, recommendinfo and
 * AlarmRecordEx; those methods differ only in the parameters they send.
 */
package com.cydara.http;

import okhttp3.MultipartBody;

import com.cydara.entity.AccountInfoResult;
import com.cydara.entity.CheckPhoneVKeyResult;
import com.cydara.entity.FeedbackInfoResult;
import com.cydara.entity.GetAccountByPhoneNoResult;
import com.cydara.entity.GetStartInfoResult;
import com.cydara.entity.HttpResult;
import com.cydara.entity.LoadDeviceResult;
import com.cydara.entity.LoginResult;
import com.cydara.entity.MallUrlResult;
import com.cydara.entity.ModifyLoginPasswordResult;
import com.cydara.entity.OptionDeviceResult;
import com.cydara.entity.SystemMessageResult;
import com.cydara.entity.ThirdPartyLoginResult;
import com.cydara.entity.UploadPictureResult;

import rx.Observable;

import java.util.Map;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 网络请求
 */
public  interface HttpService {

    // 用户注册
    @POST("Users/RegisterCheck.ashx")
    Observable<HttpResult> register(@Query("VersionFlag") String versionFlag,//版本标记
                                    @Query("Email") String email,//用户邮箱
                                    @Query("CountryCode") String countryCode,//国家码
                                    @Query("PhoneNO") String phoneNO,//手机号码
                                    @Query("Pwd") String pwd,//用户密码
                                    @Query("RePwd") String rePwd,//重复输入的用户密码
                                    @Query("VerifyCode") String VerifyCode,//验证码
                                    @Query("IgnoreSafeWarning") String IgnoreSafeWarning//忽略敏感字符
    );

    // 发送邮件
    @POST("Password/GetAccountByEmail.ashx")
    Observable<HttpResult> sendEmail(@Query("Email") String email//邮箱地址
    );

    // 用户登录
    @POST("Users/LoginCheck.ashx")
    Observable<LoginResult> login(
                                  @Query("AppVersion") String AppVersion,//版本号
                                  @Query("AppOS") String AppOS,//操作系统类型
                                  @Query("AppName") String AppName,//包名
                                  @Query("Language") String language,//语言
                                  @Query("User") String userName,//用户邮箱
                                  @Query("Pwd") String pwd,//用户密码
                                  @Query("VersionFlag") String VersionFlag,//版本标记
                                  @Query("DomainList") String DomainList//域名的列表

    );

    // 用户登录
    @POST("Users/LoginCheck.ashx")
    Observable<LoginResult> login(
                                  @Query("User") String user,//用户邮箱
                                  @Query("Pwd") String password,//用户密码
                                  @Query("VersionFlag") String versionFlag,//版本标记
                                  @Query("SessionID2") String SessionID2//sessionid2
    );

    // 第三方登录
    @POST("Users/ThirdLogin.ashx")
    Observable<ThirdPartyLoginResult> ThirdLogin(@Query("Option") String Option,//选项
                                                 @Query("PlatformType") String PlatformType,//平台类型
                                                 @Query("UnionID") String UnionID,//平台唯一ID
                                                 @Query("Sign") String Sign,//对UnionID的鉴权签名
                                                 @Query("User") String User,//邮箱
                                                 @Query("UserPwd") String UserPwd,//用户密码
                                                 @Query("StoreID") String StoreID,//商城ID
                                                 @Query("SessionID2") String SessionID2//sessionid2
    );

    // 用户登出
    @POST("Users/Logout.ashx")
    Observable<HttpResult> exit_application();

    // 手机短信验证码获取
    @POST("Users/PhoneCheckCode.ashx")
    Observable<HttpResult> getPhoneCode(@Query("CountryCode") String CountryCode,//国家码
                                        @Query("PhoneNO") String PhoneNO//手机号码
    );

    // 修改用户登录密码
    @POST("Users/ModifyPwd.ashx")
    Observable<ModifyLoginPasswordResult> modifyLoginPassword(@Query("OldPwd") String OldPwd,//原密码
                                                              @Query("Pwd") String Pwd,//新密码
                                                              @Query("RePwd") String RePwd//重复密码
    );


    // 添加意见反馈
    @POST("feedback/add")
    Observable<FeedbackInfoResult> addFeedback(@Query("sessionid") String sessionid,//sessionid
                                               @Query("ftel") String ftel,//联系电话
                                               @Query("fmsg") String fmsg,//反馈内容
                                               @Query("furl") String furl//反馈图片连接地址
    );

    // 获取启动页配置信息
    @POST("AppInfo/getappstartinfo.ashx")
    Observable<GetStartInfoResult> getLogoStartInfo(@Query("SellerID") String SellerID);

    // 上传图片
    @Multipart
    @POST("res/pic/upload")
    Observable<UploadPictureResult> uploadImage(@Query("ftag") String tag, @Part MultipartBody.Part file);

    //帐号获取接口
    @POST("Password/GetAccountByPhoneNO.ashx")
    Observable<GetAccountByPhoneNoResult> getAccountByPhoneNO(@Query("CountryCode") String CountryCode,//国家码
                                                              @Query("PhoneNO") String phone//手机号码
    );

    //帐号二次验证
    @POST("Password/CheckPhoneVKey.ashx")
    Observable<CheckPhoneVKeyResult> getCheckPhoneVKey(@Query("ID") String ID,//唯一标识ID
                                                       @Query("VKey") String VKey,//密钥码
                                                       @Query("CountryCode") String CountryCode,//国家码
                                                       @Query("PhoneNO") String PhoneNO,//手机号码
                                                       @Query("PhoneVerifyCode") String PhoneVerifyCode//电话验证码
    );

    //重置密码
    @POST("Password/ResetPWD.ashx")
    Observable<HttpResult> resetPwd(@Query("ID") String ID,//唯一标识ID
                                    @Query("VKey") String VKey,//密钥码
                                    @Query("NewPwd") String NewPwd,//重置密码
                                    @Query("ReNewPwd") String ReNewPwd//重复重置密码
    );

    // 用户安全信息相关操作
    @POST("Users/UpdateSafeSet.ashx")
    Observable<HttpResult> setAccountInfo(@Query("Opion") String Opion,
                                          @Query("Email") String Email, @Query("CountryCode") String CountryCode,
                                          @Query("PhoneNO") String PhoneNO, @Query("UserPwd") String UserPwd,
                                          @Query("BindFlag") String BindFlag, @Query("PhoneCheckCode") String PhoneCheckCode);

    // 获取推荐信息
    @POST("business/seller/recommendinfo.ashx")
    Observable<SystemMessageResult> getSystemMessage(@Query("StoreID") String sellerid,
                                                     @Query("Option") String foption,
                                                     @Query("PageSize") String pagesize);

    @POST("business/seller/recommendinfo.ashx")
    Observable<SystemMessageResult> getSystemMessageByMsgId(@Query("StoreID") String sellerid,
                                                            @Query("Index") String index,
                                                            @Query("Option") String foption,
                                                            @Query("PageSize") String pagesize);

    // 获取用户相关信息
    @POST("Users/UpdateSafeSet.ashx")
    Observable<AccountInfoResult> getAccountInfo(@Query("Opion") String Opion);


    // 查询帐户是否已存在
    @POST("Account/IsAccountExisted.ashx")
    Observable<HttpResult> getAccountExist(@Query("Account") String Account);

    /**
     * Links BindAccount to device DevID under Account, with Level as the permission level and
     * NickName as the device alias. All five go out in the query string, so Retrofit URL-encodes
     * NickName rather than sending it in a body.
     */
    @POST("Account/Bind/BindAccountEx.ashx")
    Observable<HttpResult> setBindDeviceAccount(@Query("Account") String Account,//绑定账号
                                                @Query("DevID") String DevID,//设备ID
                                                @Query("BindAccount") String BindAccount,//被绑定账号
                                                @Query("Level") String Level,//待绑定账号的权限级别
                                                @Query("NickName") String NickName//设备别名（UTF8）
    );

    /**
     * Takes the same Account and DevID pair as setBindDeviceAccount and deleteBindDeviceAccount.
     * It returns the generic HttpResult rather than a dedicated list type.
     */
    @POST("Account/Bind/SearchBindAccountEx.ashx")
    Observable<HttpResult> getBindDeviceAccountList(@Query("Account") String Account,//绑定账号
                                                    @Query("DevID") String DevID//设备ID
    );

    /**
     * Identifies the link to remove by the same Account, DevID and BindAccount triple used to
     * create it; Level and NickName are not needed here.
     */
    @POST("Account/Bind/RemoveBindEx.ashx")
    Observable<HttpResult> deleteBindDeviceAccount(@Query("Account") String Account,//绑定账号
                                                   @Query("DevID") String DevID,//设备ID
                                                   @Query("BindAccount") String BindAccount//被绑定账号
    );

    /**
     * Keyed by Account alone, with no DevID, unlike getBindDeviceAccountList, which needs both.
     */
    @POST("Account/Bind/SearchBindDev.ashx")
    Observable<HttpResult> getDeviceList(@Query("Account") String Account
    );

    /**
     * Paged alarm query in which MsgIndex gives the message index and PageSize the page size. It
     * posts to the same path as getAlarmMessage, and a null MsgIndex makes the two requests
     * identical.
     */
    @POST("Alarm/AlarmRecordEx.ashx")
    Observable<HttpResult> getAlarmRecordList(@Query("MsgIndex") String MsgIndex,//消息索引
                                              @Query("PageSize") String PageSize,//页大小
                                              @Query("Option") String Option//选项
    );

    /**
     * Posts to the AlarmRecordEx path with no MsgIndex, so the query string holds only PageSize
     * and Option.
     */
    @POST("Alarm/AlarmRecordEx.ashx")
    Observable<HttpResult> getAlarmMessage(@Query("PageSize") String PageSize,//页大小
                                           @Query("Option") String Option//选项
    );

    /**
     * Changes the alias for one Account and DevID pair; setBindDeviceAccount sets the same
     * NickName field when a binding is created.
     */
    @POST("Account/Bind/ModifyNickname.ashx")
    Observable<HttpResult> modifyNikeName(@Query("Account") String Account,//绑定账号
                                          @Query("DevID") String DevID,//设备ID
                                          @Query("NickName") String NickName//别名（UTF8）
    );

    /**
     * The device details come as a free-form map, and Retrofit appends each entry as a query
     * parameter using the value's string form; for example, an Integer 5 is sent as 5. Retrofit
     * rejects a null key or value with an IllegalArgumentException, so absent entries must be left
     * out of the map, not mapped to null.
     */
    @POST("Relationship/LoadDeviceInfo.ashx")
    Observable<LoadDeviceResult> loadDeviceInfo(@QueryMap Map<String, Object> map
    );

    /**
     * Uses the same map-based parameters as loadDeviceInfo. OptionDeviceResult is shared with
     * deleteDevice, modifyDevice and upgradeDeviceInfo, so one result handler can serve all four
     * device edits.
     */
    @POST("Relationship/AddDevice.ashx")
    Observable<OptionDeviceResult> addDevice(@QueryMap Map<String, Object> map
    );

    /**
     * Which device to delete is given only by the map's entries; an empty map still sends a POST,
     * just with no query string.
     */
    @POST("Relationship/DeleteDevice.ashx")
    Observable<OptionDeviceResult> deleteDevice(@QueryMap Map<String, Object> map
    );

    /**
     * The map's iteration order sets the order of the query parameters; a HashMap, for example,
     * may emit them in any order.
     */
    @POST("Relationship/ModifyDevice.ashx")
    Observable<OptionDeviceResult> modifyDevice(@QueryMap Map<String, Object> map
    );

    /**
     * Unlike the map-based Relationship calls, all device details travel in the one DeviceInfo
     * string, so any structure must already be encoded into it; Retrofit only URL-encodes it.
     */
    @POST("Relationship/UpgradeDeviceInfo.ashx")
    Observable<OptionDeviceResult> upgradeDeviceInfo(@Query("DeviceInfo") String DeviceInfo
    );

    //设置商城Id
    @POST("AppInfo/SetStoreID.ashx")
    Observable<HttpResult> setStoreId(@Query("StoreID") String StoreID
    );

    /**
     * Keyed by the same StoreID as setStoreId, and returns the store links as MallUrlResult.
     */
    @POST("AppInfo/getstorelinks.ashx")
    Observable<MallUrlResult> getMallUrl(@Query("StoreID") String StoreID
    );

    // 验证短信
    // CountryCode	国家码
    // PhoneNO	手机号码
    // VerifyCode	短信验证码
    @POST("Users/PhoneVerifyCodeCheck.ashx")
    Observable<HttpResult> verifyPhoneCode(@Query("CountryCode") String countryCode,
                                           @Query("PhoneNO") String phoneNo,
                                           @Query("VerifyCode") String verifyCode);
}
