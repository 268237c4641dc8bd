/*
 * Holds the server endpoints as interface constants, each one the shared base address followed by
 * a route; HttpAction passes them to HttpUtil for every request.
 */
package cn.garlefen.mysmartdemo.http;

/**
 * <p/>
 * 用来保存网络请求地址的接口类
 */
public interface HttpUrlIble {

    /**
     * Ends with a slash, so each route below is appended without a leading one; changing this
     * value changes every endpoint at once.
     */
    String EAGLERKING_IP = "http://mysmart.example/";
    /**
     * 注册连接
     */
    String REGISTER_URL = EAGLERKING_IP + "app/signup";
    /**
     * 登录连接
     */
    String LOGIN_URL = EAGLERKING_IP + "app/login";

    /**
     * 退出登录连接
     */
    String LOGOUT_URL = EAGLERKING_IP + "app/logout";

    /**
     * 绑定猫眼连接
     */
    String ADD_BIND_DOORBELL_URL = EAGLERKING_IP + "app/catdevices";

    /**
     * 解绑猫眼连接
     */
    String DEL_BIND_DOORBELL_URL = EAGLERKING_IP + "app/catremove";

    /**
     * 获取猫眼参数连接
     */
    String GET_DOORBELL_SETTING_URL = EAGLERKING_IP + "app/device_setting";

    /**
     * 设置猫眼参数连接(fps分辨率,宽动态,夜视,水印,声音,移动标记,移动感应,微波)
     */
    String DOORBELL_SETTING_URL = EAGLERKING_IP + "app/setting";

    /**
     * 查看猫眼已经应用的用户
     */
    String GET_BIND_DOORBELL_USERS_URL = EAGLERKING_IP + "app/userlist";

    /**
     * 获取消息记录
     */
    String GET_DOORBELL_RECORDS_URL = EAGLERKING_IP + "Account/GetNotice";


    /**
     * 删除消息记录
     */
    String DEL_DOORBELL_RECORDS_URL = EAGLERKING_IP + "Account/DelNotice";

    /**修改密码*/
    String EDIT_PWD_URL = EAGLERKING_IP+"app/password";


}
