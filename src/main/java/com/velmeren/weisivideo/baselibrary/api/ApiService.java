/*
 * Declares the backend HTTP endpoints for Retrofit: SMS and mobile checks, sign-up, login and
 * password flows, room listing and entry, playback records, sharing and QR codes, file upload,
 * suggestions, the user profile, membership orders and payment, country codes and the version
 * check. Every method returns an RxJava Observable of a Retrofit Response wrapping ApiResponse, so
 * subscribers see the HTTP status and headers as well as the parsed body. BaseSubscriber consumes
 * these streams: it reads the HTTP code, picks up a token from the Authorization header, and
 * branches on ApiResponse's result field. Paths are relative, so they resolve against the base URL
 * of the Retrofit instance that creates this interface.
 */
package com.velmeren.weisivideo.baselibrary.api;

import com.velmeren.weisivideo.baselibrary.entity.CountryAreaEntity;
import com.velmeren.weisivideo.baselibrary.entity.HomeInfoEntity;
import com.velmeren.weisivideo.baselibrary.entity.JoinPlaybackRoomEntity;
import com.velmeren.weisivideo.baselibrary.entity.JoinRoomEntity;
import com.velmeren.weisivideo.baselibrary.entity.LoginEntity;
import com.velmeren.weisivideo.baselibrary.entity.MemberCardEntity;
import com.velmeren.weisivideo.baselibrary.entity.MyReplayEntity;
import com.velmeren.weisivideo.baselibrary.entity.MyRoomEntity;
import com.velmeren.weisivideo.baselibrary.entity.PayOrderEntity;
import com.velmeren.weisivideo.baselibrary.entity.PayOrderListEntity;
import com.velmeren.weisivideo.baselibrary.entity.PaymentCallBackAlipayEntity;
import com.velmeren.weisivideo.baselibrary.entity.QRCodeEntity;
import com.velmeren.weisivideo.baselibrary.entity.ShareEntity;
import com.velmeren.weisivideo.baselibrary.entity.SysVersionEntity;
import com.velmeren.weisivideo.baselibrary.entity.UploadEntity;
import com.velmeren.weisivideo.baselibrary.entity.UserIdentityEntity;
import com.velmeren.weisivideo.baselibrary.entity.UserInfoEntity;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService {

    /**
     * 注册发送验证码
     *
     * @param verifyCommon
     * @return
     */
    @POST("sms")
    Observable<Response<ApiResponse>> sms(@Query("template") String type, @Body Map<String, Object> verifyCommon);


    /**
     * 手机号注册 验证手机号是否可以注册
     *
     * @param verify
     * @return
     */
    @POST("checkMobile")
    Observable<Response<ApiResponse>>  checkMobile(@Body Map<String, Object> verify);

    /**
     * 手机号注册
     *
     * @param verify
     * @return
     */
    @POST("verify")
    Observable<Response<ApiResponse>> verify(@Body Map<String, Object> verify);

    /**
     * 忘记密码
     *
     * @param map
     * @return
     */
    @PUT("pwd/forgot")
    Observable<Response<ApiResponse<LoginEntity>>> forgotpwd(@Body Map<String, Object> map);

    /**
     * 更改密码 页面
     *
     * @param pwdupdateMap
     * @return
     */
    @PUT("pwd/update")
    Observable<Response<ApiResponse>> pwdupdate(@Body Map<String, Object> pwdupdateMap);


    /**
     * 登陆
     *
     * @param map
     * @return
     */
    @POST("login")
    Observable<Response<ApiResponse<LoginEntity>>> login(@Query("company_id") String company_id, @Body Map<String, Object> map);

    /**
     * 退出登录
     *
     * @return
     */
    @GET("logout")
    Observable<Response<ApiResponse>> logout();

    /**
     * 验证手机号 正常显示所有界面
     *
     * @param mobileMap
     * @return
     */
    @PUT("mobile")
    Observable<Response<ApiResponse>> mobile(@Body Map<String, Object> mobileMap);


    /************************************************首页******************************************************/

    /**
     * 点课 获取课程列表
     *
     * @param orderlistMap
     * @return
     */
    @GET("room")
    Observable<Response<ApiResponse<MyReplayEntity>>> room(@QueryMap Map<String, Object> orderlistMap);

    /**
     * 加入直播
     *
     * @param id 课程id
     */
    @GET("lesson/{id}/room")
    Observable<Response<ApiResponse<JoinRoomEntity>>> joinRoom(@Path("id") String id);


    /**************************************************上传图片**********************************************/

    /**
     * 文件上传
     **/
    @Multipart
    @POST("upload")
    Observable<Response<ApiResponse<List<UploadEntity>>>> uploadFiles(@Part List<MultipartBody.Part> requestBody);


    /****************************************提建议****************************************************/

    /**
     * 提建议
     * @param suggestionMap
     * @param tag
     * @return
     */
    @POST("suggestion")
    Observable<Response<ApiResponse<String>>> requestSuggestion(@Body Map<String, Object> suggestionMap, @Query("tag") String tag);


    /***************************************用户信息********************************************************/

    /**
     * 我的信息
     *
     * @return
     */
    @GET("user")
    Observable<Response<ApiResponse<UserInfoEntity>>> getUserInfo();

    /**
     * userInfo
     *
     * @param map
     * @return
     */
    @PUT("user")
    Observable<Response<ApiResponse<String>>> saveUserInfo(@Body Map<String, String> map);


    /************************************************首页******************************************************/
    /**
     * 首页信息
     */
    @GET("user/homepage")
    Observable<Response<ApiResponse<HomeInfoEntity>>> getHomeInfo();


    /****************************************直播间信息 讲师 观看***************************************************/
    /**
     * 加入直播间 讲师 观众
     *
     * @param room_serial
     * @param identity
     * @return
     */
    @GET("room/{serial}/enter/{identity}")
    Observable<Response<ApiResponse<JoinRoomEntity>>> getJoinRoomInfo(@Path("serial") String room_serial, @Path("identity") String identity);


    /**
     * 给房间改名
     *
     * @param serialMap
     * @return
     */
    @PUT("room/{serial}")
    Observable<Response<ApiResponse>> fixRoomName(@Path("serial") String room_serial, @Body Map<String, Object> serialMap);


    /** ****************************************视频回放***************************************************/

    /**
     * 视频回放
     *
     * @param serial
     * @return 4.视频回放列表
     */
    @GET("room/{serial}/record")
    Observable<Response<ApiResponse<MyRoomEntity>>> roomrecord(@Path("serial") String serial, @QueryMap Map<String, Object> recordMap);


    /**
     * 各种回放连接
     *
     * @param id 上课记录ID 这是MyRoomEntity对象的id
     */
    @GET("lesson/{id}/record")
    Observable<Response<ApiResponse<List<JoinPlaybackRoomEntity>>>> joinPlaybackRoom(@Path("id") String id);


    /**
     * 讲师 观众 分享信息
     *
     * @param serial 房间id
     * @return
     */
    @GET("room/{serial}/share")
    Observable<Response<ApiResponse<ShareEntity>>> getShareInfo(@Path("serial") String serial);


    /**
     * 获取二维码信息
     * @param serial
     * @return
     */
    @GET("room/{serial}/qrcode/content")
    Observable<Response<ApiResponse<QRCodeEntity>>> getQRCodeInfo(@Path("serial") String serial);

    /**************************************************开通会员*****************************************************/
    /**
     * 会员等级 列表
     * @return
     */
    @GET("member/card")
    Observable<Response<ApiResponse<List<MemberCardEntity>>>> membercard();

    /**
     * 开通会员 生成订单
     * @param source
     * @param orderMap
     * @return
     */
    @POST("member/order")
    Observable<Response<ApiResponse<PayOrderEntity>>> memberorder(@Query("source") String source, @Body Map<String, Object> orderMap);

    /**
     * 会员中心列表
     *
     * @param orderlistMap
     * @return
     */
    @GET("member/order")
    Observable<Response<ApiResponse<PayOrderListEntity>>> memberorderlistdatas(@QueryMap Map<String, Object> orderlistMap);

    /**
     * 支付宝支付
     * @param orderMap
     * @return
     */
    @POST("member/order/pay")
    Observable<Response<ApiResponse<PaymentCallBackAlipayEntity>>> memberorderpayalipay(@Body Map<String, Object> orderMap);

    /**
     * 微信支付
     * @param orderMap
     * @return
     */
    @POST("member/order/pay")
    Observable<Response<ApiResponse>> memberorderpaywx(@Body Map<String, Object> orderMap);

    /** ****************************************国家那个 码信息***************************************************/

    /**
     * 国家码信息
     * @return
     */
    @GET("countrycode")
    Observable<Response<ApiResponse<List<CountryAreaEntity>>>> countrycode();

    /**
     *  切换登陆身份
     * @param identityMap
     * @return
     */
    @PUT("user/changeLoginIdentity")
    Observable<Response<ApiResponse<UserIdentityEntity>>> changeLoginIdentity(@Body Map<String, Object> identityMap);

    /**
     * 检查版本更新
     * @param platform "android"
     * @return
     */
    @GET("sysversion")
    Observable<Response<ApiResponse<SysVersionEntity>>> sysversion(@Query("platform") String platform);
}
