/*
 * Declares the Retrofit contract for the backend's HTTP endpoints. The companion holds the shared
 * OkHttp client and Retrofit instance, plus helpers that build multipart parts and absolute photo
 * URLs. Every request goes through authInterceptor, which reads Auth.token at call time, so
 * setting or clearing the token affects the next call without rebuilding the client. A 401 from
 * any path outside /api/auth/ calls Auth.notifyUnauthorized, which fires the session-expired
 * callback once until a new token is set. Callers take Call objects from instance and execute or
 * enqueue them themselves.
 */
package com.fennoro.app.api

import com.fennoro.app.BuildConfig
import com.fennoro.app.data.AuthResponse
import com.fennoro.app.data.CandidateList
import com.fennoro.app.data.Cat
import com.fennoro.app.data.ConfirmResult
import com.fennoro.app.data.ContestResult
import com.fennoro.app.data.IdentifyResult
import com.fennoro.app.data.JudgeResult
import com.fennoro.app.data.Leaderboard
import com.fennoro.app.data.Player
import com.fennoro.app.data.ReportResult
import com.fennoro.app.data.ReviewNext
import com.fennoro.app.data.ReviewStats
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/*
 * Contratos: cuerpos multipart/form-data o form-urlencoded, respuestas JSON planas.
 * Auth v2: el interceptor manda Authorization: Bearer si hay token en [Auth].
 */
interface FennoRoApi {

    // ── Auth v2 ───────────────────────────────────────────
    @FormUrlEncoded
    @POST("/api/auth/register")
    fun register(
        @Field("pseudo") pseudo: String,
        @Field("password") password: String,
        @Field("device_id") deviceId: String? = null,
    ): Call<AuthResponse>

    /**
     * Because login sits under /api/auth/, a 401 here means bad credentials to the interceptor and
     * does not end the session.
     */
    @FormUrlEncoded
    @POST("/api/auth/login")
    fun login(
        @Field("pseudo") pseudo: String,
        @Field("password") password: String,
    ): Call<AuthResponse>

    /** Logout recibe el bearer explícito en el header. */
    @POST("/api/auth/logout")
    fun logout(@Header("Authorization") bearer: String): Call<Map<String, Any?>>

    /**
     * Also under /api/auth/, so a 401 from me does not trigger notifyUnauthorized, even though it
     * carries the bearer token.
     */
    @GET("/api/auth/me")
    fun me(): Call<Player>

    // ── Identificación ────────────────────────────────────
    @Multipart
    @POST("/api/identify")
    fun identify(
        @Part file: MultipartBody.Part,
        @Part("lat") lat: RequestBody? = null,
        @Part("lng") lng: RequestBody? = null,
        @Part("radius_m") radiusM: RequestBody? = null,
        @Part("capture_signals") captureSignals: RequestBody? = null,
    ): Call<IdentifyResult>

    // ── Cola de revisión ──────────────────────────────────
    @Multipart
    @POST("/api/confirm")
    fun confirm(
        @Part("pending_id") pendingId: RequestBody,
        @Part("decision") decision: RequestBody,
        @Part("name") name: RequestBody? = null,
        @Part("cat_id") catId: RequestBody? = null,
    ): Call<ConfirmResult>

    /**
     * The capture id travels as a text part, so callers wrap it with plain().
     */
    @Multipart
    @POST("/api/contest")
    fun contest(@Part("capture_id") captureId: RequestBody): Call<ContestResult>

    // ── Mapa / gatos ──────────────────────────────────────
    @GET("/api/cats")
    fun getCats(
        @Query("limit") limit: Int? = null,
        @Query("bbox") bbox: String? = null,
    ): Call<List<Cat>>

    /**
     * The id is substituted into the path, for example 42 gives /api/cats/42.
     */
    @GET("/api/cats/{id}")
    fun getCat(@Path("id") catId: Int): Call<Cat>

    /**
     * Sent as a single form field; the reply is read as an untyped JSON map.
     */
    @FormUrlEncoded
    @POST("/api/like")
    fun like(@Field("cat_id") catId: Int): Call<Map<String, Any?>>

    @FormUrlEncoded
    @POST("/api/cats/{id}/remove-request")
    fun requestRemoval(
        @Path("id") catId: Int,
        @Field("reason") reason: String? = null,
    ): Call<Map<String, Any?>>

    /**
     * Returns a plain JSON array of strings.
     */
    @GET("/api/names")
    fun getNames(): Call<List<String>>

    /**
     * When no count is passed, the request carries count=3.
     */
    @GET("/api/names/suggest")
    fun suggestNames(@Query("motif") motif: String, @Query("count") count: Int = 3): Call<Map<String, Any?>>

    // ── Revisión comunitaria ──────────────────────────────
    @GET("/api/review/stats")
    fun getReviewStats(): Call<ReviewStats>

    /**
     * Takes no parameters; the task returned depends on the server and the bearer token.
     */
    @GET("/api/review/next")
    fun getReviewNext(): Call<ReviewNext>

    /**
     * The verdict goes as a raw string field; its allowed values are not checked on this side.
     */
    @FormUrlEncoded
    @POST("/api/review/{id}/judge")
    fun judge(@Path("id") taskId: Int, @Field("verdict") verdict: String): Call<JudgeResult>

    // ── Leaderboard ───────────────────────────────────────
    @GET("/api/leaderboard")
    fun leaderboard(@Query("window_days") windowDays: Int = 7): Call<Leaderboard>

    // ── Reportes ──────────────────────────────────────────
    @FormUrlEncoded
    @POST("/api/photos/{id}/report")
    fun reportPhoto(
        @Path("id") photoId: Int,
        @Field("kind") kind: String,
        @Field("suggested_cat_id") suggestedCatId: Int? = null,
        @Field("name") name: String? = null,
    ): Call<ReportResult>

    // ── Diagnóstico ───────────────────────────────────────
    @GET("/api/health")
    fun health(): Call<Map<String, Any?>>

    /**
     * A null radiusM drops the radius_m query parameter from the URL.
     */
    @GET("/api/photos/{id}/candidates")
    fun getPhotoCandidates(
        @Path("id") photoId: Int,
        @Query("radius_m") radiusM: Double? = null,
    ): Call<CandidateList>

    companion object {
        /** Host del backend, usado por el cliente Retrofit y para
         *  absolutizar las fotos; la propiedad JVM fennoro.base_url lo cambia. */
        val BASE_URL: String = System.getProperty("fennoro.base_url") ?: BuildConfig.BASE_URL

        /** Path bajo este prefijo son los endpoints que ABREN sesión (login /
         *  register): un 401 ahí es "credenciales inválidas", no "sesión
         *  vencida" — no debe disparar el logout reactivo. */
        private const val AUTH_PATH_PREFIX = "/api/auth/"

        /** Interceptor de auth: agrega Bearer si hay token y, ante un 401 en
         *  un endpoint PROTEGIDO, vence la sesión exactamente una vez
         *  ([Auth.notifyUnauthorized]). */
        private val authInterceptor = Interceptor { chain ->
            val base = chain.request()
            // Read on every request, so a token set after login is attached from the next call on.
            val token = Auth.token
            // An empty token counts as no token, and the request goes out without an Authorization
            // header.
            val request = if (!token.isNullOrEmpty()) {
                base.newBuilder().header("Authorization", "Bearer $token").build()
            } else base
            val response = chain.proceed(request)
            // The response is passed back unchanged in every case; the interceptor never retries
            // or swallows the 401.
            if (response.code == 401) {
                // For example, /api/auth/login is skipped, while /api/cats/3 returning 401 expires
                // the session.
                val path = request.url.encodedPath.orEmpty()
                if (!path.startsWith(AUTH_PATH_PREFIX)) {
                    // The return value is ignored; concurrent 401s still fire the callback only
                    // once, thanks to compareAndSet in Auth.
                    Auth.notifyUnauthorized()
                }
            }
            response
        }

        // Built lazily on first use and shared by every Retrofit instance, so all calls share one
        // connection pool. Timeouts are 15 s to connect, 120 s to read and 60 s to write.
        private val client: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(authInterceptor)
                .build()
        }

        // Created once, on first access; create() builds a new Retrofit each time it is called but
        // reuses the same client.
        val instance: FennoRoApi by lazy { create() }

        fun create(): FennoRoApi =
            Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(FennoRoApi::class.java)

        /** URL absoluta para las fotos (`/captures/<id>` → BASE_URL sin la barra final + path). */
        fun absoluteUrl(path: String): String = BASE_URL.trimEnd('/') + path

        // ── Helpers multipart ─────────────────────────────

        fun photoPart(file: File): MultipartBody.Part =
            MultipartBody.Part.createFormData(
                "file", file.name, file.asRequestBody("image/jpeg".toMediaTypeOrNull()),
            )

        // Wraps a value as a text/plain body for multipart fields such as pending_id or decision;
        // numbers must be turned into strings first, for example plain(12.toString()).
        fun plain(value: String): RequestBody =
            value.toRequestBody("text/plain".toMediaTypeOrNull())
    }
}
