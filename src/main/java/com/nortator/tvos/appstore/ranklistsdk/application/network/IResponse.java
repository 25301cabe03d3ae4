package com.nortator.tvos.appstore.ranklistsdk.application.network;

/**
 * 服务器返回数据的统一外壳
 * <p>
 * Every store reply is a JSON object of this shape, for example
 * {"status":200,"message":"ok","entity":[...]}. Gson fills it through the type that
 * IRequest.Builder.setModelType was given, so entity has the request's model type.
 */
public class IResponse<T> {

    /**
     * Status code the server writes in the body, 200 on success.
     */
    public static final int STATUS_SUCCESS = 200;

    /**
     * 状态码
     */
    private int status;

    /**
     * 提示信息
     */
    private String message;

    /**
     * 数据实体
     */
    private T entity;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getEntity() {
        return entity;
    }

    /**
     * The custom rule of IRequest.Builder.setUseCustomRules: the body's own status decides.
     */
    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }

    @Override
    public String toString() {
        return "IResponse [status=" + status + ", message=" + message + ", entity=" + entity + "]";
    }
}
