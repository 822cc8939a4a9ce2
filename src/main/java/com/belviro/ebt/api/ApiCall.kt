/*
 * Declares the backend endpoints as a Retrofit interface. RetrofitClient creates its
 * implementation, and RetrofitCallBack.callRetrofit runs the returned Calls. Paths are relative to
 * Constants.API_BASE_URL, Body objects and typed responses go through the Gson converter, and
 * every request gets the auth and accept headers from HeaderInterceptor. Calls that return
 * ResponseBody hand back the raw body without conversion.
 */
package com.belviro.ebt.api

import com.belviro.ebt.entities.CategoryBean
import com.belviro.ebt.entities.CityBean
import com.belviro.ebt.entities.ContactUsBean
import com.belviro.ebt.entities.DownloadBean
import com.belviro.ebt.entities.DynamicContactBean
import com.belviro.ebt.entities.DynamicTextBean
import com.belviro.ebt.entities.HistoryBean
import com.belviro.ebt.entities.ImageBody
import com.belviro.ebt.entities.PathBean
import com.belviro.ebt.entities.PaymentState
import com.belviro.ebt.entities.PrizeBean
import com.belviro.ebt.entities.ProfileBean
import com.belviro.ebt.entities.ProfileDataBean
import com.belviro.ebt.entities.ProvinceBean
import com.belviro.ebt.entities.SubCategoryBean
import com.belviro.ebt.entities.UserLoginData

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

public interface ApiCall {

    /**
     * Credentials are sent as form fields in the POST body, so they stay out of the URL.
     */
    @FormUrlEncoded
    @POST("UserApis/Login")
    fun login(@Field("userName") userName: String,
              @Field("password") password: String): Call<UserLoginData>

    /**
     * The phone number goes in the URL query even though the method is POST, and the reply is read
     * raw as ResponseBody.
     */
    @POST("UserApis/Register")
    fun register(@Query("cellPhone")cellPhone: String): Call<ResponseBody>

    @POST("UserApis/InsertProfile")
    fun completeProfile(@Body profileBean: ProfileBean): Call<ResponseBody>

    /**
     * Takes no parameters, so the request carries only the interceptor headers, including the
     * bearer token.
     */
    @GET("UserApis/GetInfo")
    fun getUserData(): Call<ProfileDataBean>

    @POST("UserApis/InsertProfileImage")
    fun uploadImage(@Body imageBody: ImageBody): Call<ResponseBody>

    @POST("UserApis/InsertContact")
    fun contactUs(@Body contactUsBean: ContactUsBean): Call<ResponseBody>

    @GET("AddressApis/GetProvince")
    fun getProvinces(): Call<List<ProvinceBean>>

    /**
     * The province id is sent as the query value ID. For example, provinceID 3 gives
     * GetCities?ID=3.
     */
    @POST("AddressApis/GetCities")
    fun getCities(@Query("ID") provinceID: Int): Call<List<CityBean>>

    @POST("ProductApis/GetSubCategories")
    fun getCategory(@Query("ID") categoryID: Int): Call<List<CategoryBean>>

    @POST("ProductApis/GetProductsPrize")
    fun getPrizes(@Query("ID") categoryID: Int): Call<List<PrizeBean>>

    /**
     * Both ids go as separate query parameters. For example, categoryID 2 and subCategoryID 5 give
     * GetProducts?CategoryIdFk=2&SubCategoryIdFk=5.
     */
    @POST("ProductApis/GetProducts")
    fun getSubCategory(
        @Query("CategoryIdFk") categoryID: Int,
        @Query("SubCategoryIdFk") subCategoryID: Int
    ): Call<List<SubCategoryBean>>

    @POST("OrderApis/OrderRequest")
    fun order(@Query("ID") productID: Int): Call<String>

    /**
     * Unlike the other id endpoints, this one uses the lowercase query name id.
     */
    @POST("ProductApis/GetProductsById")
    fun getProduct(@Query("id") productID: Int): Call<SubCategoryBean>

    @POST("ProductApis/InsertPath")
    fun insertPathFile(@Body pathBean: PathBean): Call<ResponseBody>

    @POST("ProductApis/CheckProductStatus")
    fun checkPaymentState(@Query("ID") productID: Int): Call<PaymentState>

    @POST("ProductApis/RequestDownload")
    fun requestDownload(@Query("ID") productID: Int): Call<DownloadBean>

    @GET("OrderApis/GetOrders")
    fun getHistory(): Call<List<HistoryBean>>

    /**
     * Type is sent as a query value. For example, type 1 gives GetContent?Type=1.
     */
    @POST("DynamicContentApis/GetContent")
    fun getDynamicText(@Query("Type") type: Int): Call<DynamicTextBean>

    @GET("DynamicContentApis/GetContactinfo")
    fun getDynamicContacts(): Call<List<DynamicContactBean>>

}
