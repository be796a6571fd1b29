/*
 * Wraps RxJava subscriptions so work runs on the io scheduler and results arrive on the Android
 * main thread. The Disposable-returning variants also handle HTTP errors: a 401 logs out of
 * JMessage and routes to the login screen, and a 400 toasts the server's message. The rest are
 * small view helpers for blank-text checks, text watching and unread badges. dataConvert turns a
 * non-200 HttpData into an exception so that it reaches those error callbacks.
 */
package com.hjq.base.utils

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.jpush.im.android.api.JMessageClient
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import retrofit2.HttpException

fun <T> rxKotlin(compositeDisposable: CompositeDisposable, observable: Observable<T>,next:(T)-> Unit,error:(Throwable)-> Unit,completed:()-> Unit={}) {
    observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<T> {
                override fun onSubscribe(d: Disposable) {
                    // Adding each Disposable to the caller's composite lets clearing the composite
                    // cancel the request. This overload does no HTTP status handling.
                    compositeDisposable.add(d)
                }

                override fun onError(e: Throwable) {
                    error(e)
                }

                override fun onComplete() {
                    completed()
                }

                override fun onNext(t: T) {
                    next(t)
                }

            })
}

fun TextView.checkBlank(message: String): String? {
  return  text.toString().let {
        // Whitespace-only text counts as blank, and non-blank text is returned untrimmed.
        if (it.isBlank()) {
            ToastUtils.showShort(message)
            null
        } else {
            it
        }
    }
}

fun <T> rxKotlin(observable: Observable<T>, next:(T)-> Unit, error:(Throwable)-> Unit = {}):Disposable {
  return  observable.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer {
            next(it)
        }) {
            // The caller's callback runs before the status handling, for every error type.
            error(it)
            if(it is HttpException){
                if(401 == it.code()){
                    // Shows the "message" field of the JSON error body. A missing body or non-JSON
                    // text throws inside the try, and the toast falls back to the exception's own
                    // message.
                    ToastUtils.showShort(try { JSONObject(it.response()?.errorBody()?.string()).optString("message") } catch (e: Exception) { it.message })
                    val con =  Utils.getApp().baseContext
                    JMessageClient.logout()
                    ARouter.init(Utils.getApp())
                    ARouter.getInstance().build( "/main/login").navigation()
                    if(con is Activity){
                        con.finish()
                    }
                }else if(400 == it.code()){
                    ToastUtils.showShort(try { JSONObject(it.response()?.errorBody()?.string()).optString("message") } catch (e: Exception) { it.message })
                }
            }
        }
}

/**
 * This extension and the top-level overload both compile to static methods taking (Observable,
 * Function1, Function1), so a distinct JVM name avoids a signature clash.
 */
@JvmName("rxKotlinExt")
fun <T> Observable<T>.rxKotlin(next: (T) -> Unit, error: (Throwable) -> Unit = {}): Disposable = rxKotlin(this, next, error)

/**
 * T erases to TextView, which would clash on the JVM with the extension above. A null view returns
 * null without a toast.
 */
@JvmName("checkBlankOf")
fun <T : TextView> checkBlank(view: T?, message: String): String? = view?.checkBlank(message)

fun <T> rxKotlinShowDialog(activity: MyActivity, observable: Observable<T>, next:(T)-> Unit, error:(Throwable)-> Unit = {}):Disposable {
  return  observable.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe {
            activity.showDialog()
          }
        .doFinally {
            // doFinally hides the dialog after success, error or disposal, so each showDialog from
            // this chain is matched by one hideDialog.
            activity.hideDialog()
        }
        .subscribe(Consumer {
            next(it)
        }) {
            error(it)
            if(it is HttpException){
                if(401 == it.code()){
                    ToastUtils.showShort(try { JSONObject(it.response()?.errorBody()?.string()).optString("message") } catch (e: Exception) { it.message })
                    val con =  Utils.getApp().baseContext
                    JMessageClient.logout()
                    ARouter.init(Utils.getApp())
                    ARouter.getInstance().build( "/main/login").navigation()
                    if(con is Activity){
                        con.finish()
                    }
                }else if(400 == it.code()){
                    ToastUtils.showShort(try { JSONObject(it.response()?.errorBody()?.string()).optString("message") } catch (e: Exception) { it.message })
                }
            }
        }
}


fun EditText.addTextWatcher(onTextChanged:(CharSequence) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Fires on every change, including changes made by setText.
            onTextChanged.invoke(s)
        }
    })
}

fun TextView.showRedPoint(count: Int) {
    // For example, 0 or a negative count hides the view, 42 shows "42", and 150 shows "99+".
    // Hiding leaves the old text in place.
    when {
        count >= 100 -> {
            visibility = View.VISIBLE
            text = "99+"
        }
        count in 1..99 -> {
            visibility = View.VISIBLE
            text = count.toString()
        }
        else -> {
            visibility = View.GONE
        }
    }
}

fun <T> HttpData<T>.dataConvert(): T {
    // Any code other than 200 throws with the server's msg, so code 500 never returns data. In an
    // rx chain this exception reaches the error callback.
    if(code != 200){
        throw Exception(msg)
    }
    return data
}
