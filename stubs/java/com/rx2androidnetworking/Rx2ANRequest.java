package com.rx2androidnetworking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import java.io.IOException;

// Stand-in for Fast Android Networking's Rx2 request (not served here): a form POST sent with OkHttp.
public class Rx2ANRequest {

    private static final OkHttpClient client = new OkHttpClient();
    private final Request request;

    Rx2ANRequest(Request request) {
        this.request = request;
    }

    // The body of a 2xx answer; else an ANError with the HTTP status, or 0 when no answer came.
    private byte[] execute() throws ANError {
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // Unlike Fast Android Networking, whose ANError for an error answer also carries
                // the answer's body, this stub passes only the status code and drops the body.
                throw new ANError(response.code(), null);
            }
            return response.body().bytes();
        } catch (IOException e) {
            throw new ANError(0, e);
        }
    }

    public Observable<Bitmap> getBitmapObservable() {
        return Observable.fromCallable(() -> {
            byte[] body = execute();
            return BitmapFactory.decodeByteArray(body, 0, body.length);
        });
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        Observable.fromCallable(() -> new JSONObject(new String(execute(), "UTF-8")))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onResponse, e -> listener.onError(
                        e instanceof ANError ? (ANError) e : new ANError(0, e)));
    }

    public static class PostRequestBuilder {

        private final HttpUrl.Builder url;
        private final Request.Builder request = new Request.Builder();
        private final FormBody.Builder form = new FormBody.Builder();

        public PostRequestBuilder(String url) {
            this.url = HttpUrl.get(url).newBuilder();
        }

        public PostRequestBuilder addHeaders(String name, String value) {
            request.addHeader(name, value);
            return this;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            form.add(key, value);
            return this;
        }

        public PostRequestBuilder addQueryParameter(String key, String value) {
            url.addQueryParameter(key, value);
            return this;
        }

        public Rx2ANRequest build() {
            return new Rx2ANRequest(request.url(url.build()).post(form.build()).build());
        }
    }
}
