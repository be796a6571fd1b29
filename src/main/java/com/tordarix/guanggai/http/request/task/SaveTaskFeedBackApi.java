/*
 * Request for "task_feedback/saveTaskFeedBack" that ties feedback text and a files value to a task
 * id. Files is a single string, so several files have to be packed into it by the caller. The
 * setters return this for chaining.
 */
package com.tordarix.guanggai.http.request.task;

import com.hjq.http.config.IRequestApi;

public class SaveTaskFeedBackApi implements IRequestApi {
    String content;
    String files;
    String taskId;

    public SaveTaskFeedBackApi setContent(String content) {
        this.content = content;
        return this;
    }

    public SaveTaskFeedBackApi setFiles(String files) {
        this.files = files;
        return this;
    }

    public SaveTaskFeedBackApi setTaskId(String taskId) {
        this.taskId = taskId;
        return this;
    }

    @Override
    public String getApi() {
        return "task_feedback/saveTaskFeedBack";
    }
}
