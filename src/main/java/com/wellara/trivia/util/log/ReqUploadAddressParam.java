/*
 * Request parameters for the upload-address call. The ApiPath annotation binds them to the
 * UPLOAD_TOKEN URL key, and resource holds one entry per file.
 */
package com.wellara.trivia.util.log;

import com.wellara.trivia.network.builder.InkeDefaultURLBuilder;
import com.quavatro.ingkee.network.annotation.RequestAnnotations;
import com.quavatro.ingkee.network.http.param.ParamEntity;

import java.util.List;

@RequestAnnotations.ApiPath(urlKey = "UPLOAD_TOKEN", builder = InkeDefaultURLBuilder.class)
public class ReqUploadAddressParam extends ParamEntity
{

    public List<UploadParamEntity> resource;
}
