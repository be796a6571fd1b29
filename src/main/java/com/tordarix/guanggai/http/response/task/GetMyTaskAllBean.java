package com.tordarix.guanggai.http.response.task;

import java.util.List;

/**
 * 我的任务 grouped by state (发布中, 发货中, 待支付, 待确认, 执行中, 已完成); the Java form of
 * GetMyTaskAllKotlinBean.
 */
public class GetMyTaskAllBean {

    public List<FabuzhongBean> fabuzhong;
    public List<FahuozhongBean> fahuozhong;
    public List<DaizhifuBean> daizhifu;
    public List<DaiquerenBean> daiqueren;
    public List<ZhixingzhongBean> zhixingzhong;
    public List<Yiwancheng> yiwancheng;

    public static class FabuzhongBean {
    }

    public static class FahuozhongBean {
    }

    public static class DaizhifuBean {
    }

    public static class DaiquerenBean {
    }

    public static class ZhixingzhongBean {
    }

    public static class Yiwancheng {
    }
}
