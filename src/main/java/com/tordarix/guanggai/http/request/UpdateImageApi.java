/*
 * Request description for update/image whose single field holds a File, assigned through the
 * chainable setImage.
 */
package com.tordarix.guanggai.http.request;

import com.hjq.http.config.IRequestApi;

import java.io.File;

public class UpdateImageApi implements IRequestApi {
    @Override
    public String getApi() {
        return "update/image";
    }

    public File image;

    public UpdateImageApi setImage(File image) {
        this.image = image;
        return this;
    }
}
