/*
 * Represents a collapsible second-level node in a tree built on the base node library, holding a
 * list of child nodes plus one task payload. Each bean constructor stores the child list, one of
 * the six task beans and an int type, while the title constructor stores a title instead and
 * leaves type at 0. All constructors call setExpanded(false), so nodes start collapsed. The tree
 * reads children through getChildNode, and callers read the payload back through the getter that
 * matches the constructor used; the other bean getters return null.
 */
package com.tordarix.guanggai.ui.fragment.task.PerformTask.provider.tree;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.tordarix.guanggai.http.response.task.GetMyTaskAllBean;

import java.util.List;

public class SecondNode extends BaseExpandNode {
    //节点的子节点信息
    public List<BaseNode> childNode;
    public String title;
    /**
     * Set only by the bean constructors; a node built from a title keeps 0 here.
     */
    public int type;
    /**
     * At most one of these six bean fields is non-null per node, chosen by which constructor ran.
     */
    GetMyTaskAllBean.DaiquerenBean daiquerenBean;
    GetMyTaskAllBean.FabuzhongBean fabuzhongBean;
    GetMyTaskAllBean.FahuozhongBean fahuozhongBean;
    GetMyTaskAllBean.DaizhifuBean daizhifuBean;
    GetMyTaskAllBean.ZhixingzhongBean zhixingzhongBean;
    GetMyTaskAllBean.Yiwancheng yiwancheng;

    public GetMyTaskAllBean.FabuzhongBean getFabuzhongBean() {
        return fabuzhongBean;
    }

    public GetMyTaskAllBean.FahuozhongBean getFahuozhongBean() {
        return fahuozhongBean;
    }

    public GetMyTaskAllBean.DaiquerenBean getDaiquerenBean() {
        return daiquerenBean;
    }

    public GetMyTaskAllBean.DaizhifuBean getDaizhifuBean() {
        return daizhifuBean;
    }

    public GetMyTaskAllBean.ZhixingzhongBean getZhixingzhongBean() {
        return zhixingzhongBean;
    }

    public GetMyTaskAllBean.Yiwancheng getYiwancheng() {
        return yiwancheng;
    }

    public int getType() {
        return type;
    }

    public SecondNode(List<BaseNode> childNode, String title) {
        this.childNode = childNode;
        this.title = title;
        setExpanded(false);

    }

    public SecondNode(List<BaseNode> childNode, GetMyTaskAllBean.FabuzhongBean fabuzhongBean,int type) {
        this.childNode = childNode;
        this.fabuzhongBean = fabuzhongBean;
        this.type = type;
        setExpanded(false);
    }

    public SecondNode(List<BaseNode> childNode, GetMyTaskAllBean.FahuozhongBean fahuozhongBean,int type) {
        this.childNode = childNode;
        this.fahuozhongBean = fahuozhongBean;
        this.type = type;
        setExpanded(false);
    }

    public SecondNode(List<BaseNode> childNode, GetMyTaskAllBean.DaiquerenBean daiquerenBean, int type) {
        this.childNode = childNode;
        this.daiquerenBean = daiquerenBean;
        setExpanded(false);
        this.type = type;
    }

    public SecondNode(List<BaseNode> childNode, GetMyTaskAllBean.DaizhifuBean daizhifuBean,int type) {
        this.childNode = childNode;
        this.daizhifuBean = daizhifuBean;
        this.type = type;
        setExpanded(false);
    }

    public SecondNode(List<BaseNode> childNode, GetMyTaskAllBean.ZhixingzhongBean zhixingzhongBean,int type) {
        this.childNode = childNode;
        this.zhixingzhongBean = zhixingzhongBean;
        this.type = type;
        setExpanded(false);
    }

    public SecondNode(List<BaseNode> childNode, GetMyTaskAllBean.Yiwancheng yiwancheng,int type) {
        this.childNode = childNode;
        this.yiwancheng = yiwancheng;
        this.type = type;
        setExpanded(false);
    }

    public String getTitle() {
        return title;
    }



    /**
     * Returns the stored list as is, so a null passed to a constructor comes back null.
     */
    @Override
    public List<BaseNode> getChildNode() {
        return childNode;
    }
}
