/*
 * Holds a response's cookie list and an optional error object. Success is defined only by the
 * absence of that error, and the two error getters read fields of the error object.
 */
package com.evrinex.helpers.model.responses;

import com.evrinex.helpers.model.interfaces.BaseResponseInterface;

import java.io.Serializable;
import java.util.List;

public class BaseResponse implements BaseResponseInterface
{
    public List<String> Cookies;
    public Error error;

    public List<String> getCookies()
    {
        return Cookies;
    }


    @Override
    public boolean isSuccess()
    {
        // A null error means success, whatever the cookies hold.
        return error == null;
    }


    @Override
    public String getErrorToDebug()
    {
        // Both error getters dereference error directly, so call them only after isSuccess
        // returned false; otherwise they throw NullPointerException.
        return error.description;
    }


    @Override
    public String getErrorToUser()
    {
        return error.message;
    }


    public void setCookies(List<String> cookies)
    {
        this.Cookies = cookies;
    }

    public static class Error implements Serializable
    {
        public static final long serialVersionUID = 6689645428626933972L;
        public int code;
        public String message;
        public String description;
    }
}
