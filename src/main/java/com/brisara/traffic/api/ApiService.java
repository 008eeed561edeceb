/*
 * Declares the app's backend calls as a Retrofit interface. Retrofit builds an implementation in
 * which each method returns an RxJava Observable that sends its request only when subscribed and
 * then emits the converted response. GET calls carry their inputs as query parameters. Most POST
 * calls send a RequestBody whose content and content type the caller prepares, and a few POST
 * calls put a business number on the query string instead. Responses become HttpResult envelopes
 * around bean types, or stay a raw ResponseBody for the linkimg calls, orderCallSave and the
 * uploads. Files go up either as a multipart post to upPic or as a raw PUT to an address that
 * upPicPre or ossPre handed out.
 */
package com.brisara.traffic.api;

import com.brisara.basic.network.HttpResult;
import com.brisara.basic.entity.UpLoadResult;
import com.brisara.traffic.home.bean.DailySign;
import com.brisara.traffic.home.bean.FilePlatformBean;
import com.brisara.traffic.home.bean.ModifyMobileNotice;
import com.brisara.traffic.home.bean.OrderRemark;
import com.brisara.traffic.home.bean.OverTime;
import com.brisara.traffic.home.bean.PostOffBean;
import com.brisara.traffic.home.bean.ReceiptBean;
import com.brisara.traffic.jiepledge.bean.AgentBean;
import com.brisara.traffic.jiepledge.bean.Certificate;
import com.brisara.traffic.jiepledge.bean.CheWu;
import com.brisara.traffic.jiepledge.bean.Company;
import com.brisara.traffic.jiepledge.bean.DealTag;
import com.brisara.traffic.jiepledge.bean.JiePledge;
import com.brisara.traffic.jiepledge.bean.JieProgress;
import com.brisara.traffic.jiepledge.bean.PayUrl;
import com.brisara.traffic.jiepledge.bean.SettleType;
import com.brisara.traffic.jiepledge.bean.TrafficBean;
import com.brisara.traffic.main.bean.Captcha;
import com.brisara.traffic.main.bean.Dictionary;
import com.brisara.traffic.main.bean.HomeCount;
import com.brisara.traffic.main.bean.ImageConfig;
import com.brisara.traffic.main.bean.LoadEnum;
import com.brisara.traffic.main.bean.PCD;
import com.brisara.traffic.main.bean.Record;
import com.brisara.traffic.main.bean.UpPre;
import com.brisara.traffic.main.bean.User;
import com.brisara.traffic.online.GenerateSignatureBean;
import com.brisara.traffic.pledge.bean.MaterialInfo;
import com.brisara.traffic.pledge.bean.Pledge;
import com.brisara.traffic.pledge.bean.PledgeProgress;
import com.brisara.traffic.pledge.bean.TransferOrder;
import com.brisara.traffic.update.CheckUpdateModel;
import com.brisara.traffic.util.UtilItem;
import com.brisara.traffic.util.bean.CarOfficePage;
import com.brisara.traffic.util.bean.CarOfficeUpData;
import com.brisara.traffic.util.bean.CardDetail;
import com.brisara.traffic.util.bean.CertApply;
import com.brisara.traffic.util.bean.CertInfo;
import com.brisara.traffic.util.bean.CertUseBean;
import com.brisara.traffic.util.bean.OssFile;
import com.brisara.traffic.util.bean.SignRecsBean;
import com.brisara.traffic.util.bean.TableData;

import java.util.List;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The backend's calls, each declared once: path = method name, a RequestBody goes as the POST
 * body, plain arguments as query parameters. Calls read through Requestt.request/requestHttpResult
 * answer the HttpResult envelope (raw where the caller holds it as HttpResult<*>); requestJson callers and the raw uploads read the body as is.
 */
public interface ApiService {

    /**
     * agentByUserCode and agentPart send the same userCode query and expect the same list type, so
     * only the path tells the server which set to return. Retrofit leaves a null userCode off the
     * URL rather than sending it empty.
     */
    @GET("agentByUserCode")
    Observable<HttpResult<List<AgentBean>>> agentByUserCode(@Query("userCode") String userCode);

    @GET("agentPart")
    Observable<HttpResult<List<AgentBean>>> agentPart(@Query("userCode") String userCode);

    /**
     * Calls declared as HttpResult<Object> give the data field no bean type, so a caller can only
     * read the envelope or cast data itself.
     */
    @POST("appBackFinance")
    Observable<HttpResult<Object>> appBackFinance(@Body RequestBody body);

    @POST("appLogisticConfirm3")
    Observable<HttpResult<Object>> appLogisticConfirm3(@Body RequestBody body);

    /**
     * Declared with a raw HttpResult, so the data field has no type argument and any use of it
     * needs an unchecked cast; phoneContactBack is declared the same way.
     */
    @POST("backPhoneReview")
    Observable<HttpResult> backPhoneReview(@Body RequestBody body);

    @POST("cardApply")
    Observable<HttpResult<Object>> cardApply(@Body RequestBody body);

    /**
     * cardHis and signHis both post a body and answer the same SignRecsBean, so one result reader
     * can serve both histories.
     */
    @POST("cardHis")
    Observable<HttpResult<SignRecsBean>> cardHis(@Body RequestBody body);

    @GET("cardMyCard")
    Observable<HttpResult<List<CertUseBean>>> cardMyCard(@Query("userCode") String userCode);

    @GET("cardShowMy")
    Observable<HttpResult<List<CertInfo>>> cardShowMy(@Query("userCode") String userCode);

    @POST("cardSignSubmit")
    Observable<HttpResult<Object>> cardSignSubmit(@Body RequestBody body);

    @POST("checkRegister")
    Observable<HttpResult<Object>> checkRegister(@Body RequestBody body);

    @POST("dailySign")
    Observable<HttpResult<String>> dailySign(@Body RequestBody body);

    @GET("dailySignPersonal")
    Observable<HttpResult<DailySign>> dailySignPersonal();

    @POST("electronicSign")
    Observable<HttpResult<Object>> electronicSign(@Query("bn") String bn);

    @POST("enterSendInfo")
    Observable<HttpResult<Object>> enterSendInfo(@Body RequestBody body);

    @POST("enterServiceFee")
    Observable<HttpResult<Object>> enterServiceFee(@Body RequestBody body);

    /**
     * Calls returning Record<T> declare no paging query, so any page number or size has to travel
     * inside the posted body. The same shape serves the Jie, mortgage and pledge order lists, car
     * offices, card records, remarks and receipts.
     */
    @POST("feedBackPage")
    Observable<HttpResult<Record<Pledge>>> feedBackPage(@Body RequestBody body);

    @GET("filePlatformOssFile")
    Observable<HttpResult<FilePlatformBean>> filePlatformOssFile(@Query("imgKey") String imgKey);

    @POST("findPw1")
    Observable<HttpResult<String>> findPw1(@Body RequestBody body);

    @POST("findPw2")
    Observable<HttpResult<Object>> findPw2(@Body RequestBody body);

    @POST("generateOnlineMortgageContract")
    Observable<HttpResult<Object>> generateOnlineMortgageContract(@Body RequestBody body);

    @POST("generateSignatureUrl")
    Observable<HttpResult<GenerateSignatureBean>> generateSignatureUrl(@Body RequestBody body);

    @GET("getAffiliatedCompanyList")
    Observable<HttpResult<List<String>>> getAffiliatedCompanyList();

    /**
     * data is a boxed Integer, so unboxing it into an int throws NullPointerException if the field
     * is null.
     */
    @GET("getBackStatus")
    Observable<HttpResult<Integer>> getBackStatus(@Query("bn") String bn);

    /**
     * getC and getP both answer List<PCD>; getC passes one id query and getP passes none.
     */
    @GET("getC")
    Observable<HttpResult<List<PCD>>> getC(@Query("id") String id);

    /**
     * Both values go on the URL in declaration order, as ?phone=…&type=…. Retrofit URL-encodes
     * each value and drops any that is null.
     */
    @GET("getCaptcha")
    Observable<HttpResult<Captcha>> getCaptcha(@Query("phone") String phone, @Query("type") String type);

    @GET("getCertificateImage")
    Observable<HttpResult<Certificate>> getCertificateImage();

    @GET("getCheWus")
    Observable<HttpResult<List<CheWu>>> getCheWus();

    /**
     * getCompany and getYeWuF post a body and answer the same List<Company>.
     */
    @POST("getCompany")
    Observable<HttpResult<List<Company>>> getCompany(@Body RequestBody body);

    @GET("getDictionaryList")
    Observable<HttpResult<List<Dictionary>>> getDictionaryList(@Query("type") String type);

    @GET("getFunderList")
    Observable<HttpResult<List<String>>> getFunderList();

    /**
     * Answers the same ImageConfig type that AssetsConfig reads from bundled asset files.
     */
    @POST("getImageConfig")
    Observable<HttpResult<ImageConfig>> getImageConfig(@Body RequestBody body);

    @GET("getImgRePushCount")
    Observable<HttpResult<OverTime>> getImgRePushCount();

    @POST("getJieList")
    Observable<HttpResult<Record<JiePledge>>> getJieList(@Body RequestBody body);

    @POST("getJieOrderList")
    Observable<HttpResult<Record<JiePledge>>> getJieOrderList(@Body RequestBody body);

    @POST("getJiePledgeDetails")
    Observable<HttpResult<JiePledge>> getJiePledgeDetails(@Body RequestBody body);

    @GET("getJieProgress")
    Observable<HttpResult<JieProgress>> getJieProgress(@Query("bn") String bn);

    @GET("getModifyMobileNotice")
    Observable<HttpResult<List<ModifyMobileNotice>>> getModifyMobileNotice();

    @POST("getMortgageList")
    Observable<HttpResult<Record<Pledge>>> getMortgageList(@Body RequestBody body);

    /**
     * Four status lookups keyed by tabType share this signature: this one, getOrderStatus,
     * onlineMortgageOrderStatus and onlineOrderStatus. getStatus answers the same List<DealTag>
     * but is keyed by orderType.
     */
    @GET("getMortgageOrderStatus")
    Observable<HttpResult<List<DealTag>>> getMortgageOrderStatus(@Query("tabType") String tabType);

    /**
     * Three independent query values; any that is null is omitted, so a partial lookup sends fewer
     * parameters rather than empty ones. upCarOffice uses the same typeCode and dealerCode names.
     */
    @GET("getOfficeDetail")
    Observable<HttpResult<CarOfficeUpData>> getOfficeDetail(@Query("typeCode") String typeCode, @Query("dicValue") String dicValue, @Query("dealerCode") String dealerCode);

    @GET("getOrderStatus")
    Observable<HttpResult<List<DealTag>>> getOrderStatus(@Query("tabType") String tabType);

    @GET("getP")
    Observable<HttpResult<List<PCD>>> getP();

    @POST("getPageCarOffices")
    Observable<HttpResult<Record<CarOfficePage>>> getPageCarOffices(@Body RequestBody body);

    @GET("getPayH5")
    Observable<HttpResult<PayUrl>> getPayH5();

    @POST("getPledgeDetails")
    Observable<HttpResult<Pledge>> getPledgeDetails(@Body RequestBody body);

    @POST("getPledgeOrderList")
    Observable<HttpResult<Record<Pledge>>> getPledgeOrderList(@Body RequestBody body);

    @GET("getPledgeProgress")
    Observable<HttpResult<PledgeProgress>> getPledgeProgress(@Query("bn") String bn);

    @GET("getSettleType")
    Observable<HttpResult<List<SettleType>>> getSettleType();

    @GET("getStatus")
    Observable<HttpResult<List<DealTag>>> getStatus(@Query("orderType") String orderType);

    @GET("getUtilToolButton")
    Observable<HttpResult<List<UtilItem>>> getUtilToolButton();

    @GET("getValidCheWus")
    Observable<HttpResult<List<CheWu>>> getValidCheWus();

    @GET("getWaitPostOffCount")
    Observable<HttpResult<HomeCount>> getWaitPostOffCount();

    @POST("getYeWuF")
    Observable<HttpResult<List<Company>>> getYeWuF(@Body RequestBody body);

    @POST("handleResult")
    Observable<HttpResult<Object>> handleResult(@Body RequestBody body);

    @POST("imgRePush")
    Observable<HttpResult<Object>> imgRePush(@Body RequestBody body);

    @GET("infoByUserCode")
    Observable<HttpResult<PostOffBean>> infoByUserCode(@Query("userCode") String userCode);

    @POST("jieBook")
    Observable<HttpResult<Object>> jieBook(@Body RequestBody body);

    @POST("kpi")
    Observable<HttpResult<TableData>> kpi(@Body RequestBody body);

    /**
     * Returns the raw ResponseBody without conversion, so the caller parses it itself. The int id
     * can never be null, so it is always sent; an id of 0, for example, goes out as ?id=0.
     */
    @GET("linkimg")
    Observable<ResponseBody> linkimg(@Query("id") int id);

    /**
     * linkimgCardConfirm, linkimgSelf and orderCallSave post a body yet answer a raw ResponseBody,
     * so the caller has to read success or failure from the bytes.
     */
    @POST("linkimgCardConfirm")
    Observable<ResponseBody> linkimgCardConfirm(@Body RequestBody body);

    @POST("linkimgSelf")
    Observable<ResponseBody> linkimgSelf(@Body RequestBody body);

    @POST("loadEnum")
    Observable<HttpResult<List<LoadEnum>>> loadEnum(@Body RequestBody body);

    @POST("login")
    Observable<HttpResult<User>> login(@Body RequestBody body);

    @POST("mortgageEnterData")
    Observable<HttpResult<Object>> mortgageEnterData(@Body RequestBody body);

    @POST("mortgageHandleResult")
    Observable<HttpResult<Object>> mortgageHandleResult(@Body RequestBody body);

    @POST("mortgageSendLogistics")
    Observable<HttpResult<Object>> mortgageSendLogistics(@Body RequestBody body);

    @POST("notifySave")
    Observable<HttpResult<Object>> notifySave(@Body RequestBody body);

    @POST("onlineMortgageHandleResult")
    Observable<HttpResult<Object>> onlineMortgageHandleResult(@Body RequestBody body);

    @POST("onlineMortgageImgUpd")
    Observable<HttpResult<Object>> onlineMortgageImgUpd(@Body RequestBody body);

    @GET("onlineMortgageOrderStatus")
    Observable<HttpResult<List<DealTag>>> onlineMortgageOrderStatus(@Query("tabType") String tabType);

    @GET("onlineOrderStatus")
    Observable<HttpResult<List<DealTag>>> onlineOrderStatus(@Query("tabType") String tabType);

    @POST("orderCallSave")
    Observable<ResponseBody> orderCallSave(@Body RequestBody body);

    @POST("orderDispatchKnown")
    Observable<HttpResult<Object>> orderDispatchKnown(@Query("bn") String bn);

    @POST("orderTransfer")
    Observable<HttpResult<Object>> orderTransfer(@Body RequestBody body);

    @POST("orderTransferBack")
    Observable<HttpResult<Object>> orderTransferBack(@Body RequestBody body);

    /**
     * orderTransferLog, queryMaterielInfoList, phoneContactInfo, getBackStatus and both progress
     * calls take the order's bn on the query string of a GET, not in a body.
     */
    @GET("orderTransferLog")
    Observable<HttpResult<List<TransferOrder>>> orderTransferLog(@Query("bn") String bn);

    /**
     * Passes the file extension and a type as query values and gets an UpPre back, which
     * uploadAli2 then relies on.
     */
    @GET("ossPre")
    Observable<HttpResult<UpPre>> ossPre(@Query("fileExt") String fileExt, @Query("type") String type);

    @POST("phoneContact")
    Observable<HttpResult<Object>> phoneContact(@Body RequestBody body);

    @POST("phoneContactBack")
    Observable<HttpResult> phoneContactBack(@Body RequestBody body);

    @GET("phoneContactInfo")
    Observable<HttpResult<TrafficBean>> phoneContactInfo(@Query("bn") String bn);

    @POST("pledgeBook")
    Observable<HttpResult<Object>> pledgeBook(@Body RequestBody body);

    @POST("queryCardApplyRecord")
    Observable<HttpResult<Record<CertApply>>> queryCardApplyRecord(@Body RequestBody body);

    @POST("queryCardPostOffRecord")
    Observable<HttpResult<Record<CertApply>>> queryCardPostOffRecord(@Body RequestBody body);

    @GET("queryMaterielInfoList")
    Observable<HttpResult<List<MaterialInfo>>> queryMaterielInfoList(@Query("bn") String bn);

    @POST("queryOrderRemark")
    Observable<HttpResult<Record<OrderRemark>>> queryOrderRemark(@Body RequestBody body);

    @GET("queryOrderTimeoutInfo")
    Observable<HttpResult<OverTime>> queryOrderTimeoutInfo();

    @POST("receiptRecordPage")
    Observable<HttpResult<Record<ReceiptBean>>> receiptRecordPage(@Body RequestBody body);

    @POST("saveOrderDetail")
    Observable<HttpResult<Object>> saveOrderDetail(@Body RequestBody body);

    @POST("saveOrderRemark")
    Observable<HttpResult<Object>> saveOrderRemark(@Body RequestBody body);

    @POST("sendReceipt")
    Observable<HttpResult<Object>> sendReceipt(@Body RequestBody body);

    /**
     * cardId is a primitive int, so it is always present on the URL; the answer is a list of
     * CardDetail rows.
     */
    @GET("signCardDetail")
    Observable<HttpResult<List<CardDetail>>> signCardDetail(@Query("cardId") int cardId);

    @POST("signFor")
    Observable<HttpResult<Object>> signFor(@Body RequestBody body);

    @POST("signForCardApply")
    Observable<HttpResult<Object>> signForCardApply(@Body RequestBody body);

    @POST("signHis")
    Observable<HttpResult<SignRecsBean>> signHis(@Body RequestBody body);

    @POST("submitOrderDetail")
    Observable<HttpResult<Object>> submitOrderDetail(@Body RequestBody body);

    @POST("submitPostOffInfo")
    Observable<HttpResult<Object>> submitPostOffInfo(@Body RequestBody body);

    @POST("submitSyOrderDetail")
    Observable<HttpResult<Object>> submitSyOrderDetail(@Body RequestBody body);

    @POST("supplement")
    Observable<HttpResult<Object>> supplement(@Body RequestBody body);

    @GET("todoOrderType")
    Observable<HttpResult<String>> todoOrderType(@Query("orderType") String orderType);

    @GET("topMessage")
    Observable<HttpResult<String>> topMessage();

    @POST("upCertificateImage")
    Observable<HttpResult<Object>> upCertificateImage(@Body RequestBody body);

    /**
     * Posts a body and answers a list of OssFile entries, which uploadAli then relies on.
     */
    @POST("upPicPre")
    Observable<HttpResult<List<OssFile>>> upPicPre(@Body RequestBody body);

    @GET("getVersion")
    Observable<HttpResult<CheckUpdateModel>> getVersion();

    /**
     * Uses both carriers at once: typeCode and dealerCode go on the URL while the posted body
     * holds the rest, so one save needs all three.
     */
    @POST("upCarOffice")
    Observable<HttpResult<Object>> upCarOffice(@Query("typeCode") String typeCode, @Query("dealerCode") String dealerCode, @Body RequestBody body);

    @Multipart
    @POST("upPic")
    Observable<HttpResult<UpLoadResult>> upPic(@Part MultipartBody.Part file, @Part("fileType") RequestBody fileType, @Part("random") RequestBody random);

    /** Raw upload of a file to the address upPicPre handed out (ossUrl). */
    @PUT
    Observable<ResponseBody> uploadAli(@Url String url, @Header("x-oss-meta-author") String author, @Body RequestBody file);

    /** Raw upload of a file to the address ossPre handed out (url). */
    @PUT
    Observable<ResponseBody> uploadAli2(@Url String url, @Header("x-oss-meta-author") String author, @Body RequestBody file);
}
