/*
 * Sends a JsonMap as JSON text with a token to a path on the given server through the inherited
 * post, for annex transfers.
 */
package com.jalvodor.homework.file.transfer;

import com.jalvodor.data.JsonMap;
import com.jalvodor.data.JsonResolver;
import com.jalvodor.http.utils.HttpBase;
import com.jalvodor.http.utils.HttpResponse;

/**
 * 附件上传、下载用的带令牌服务请求。
 */
class AnnexHttp extends HttpBase {
	public AnnexHttp(String strServer) {
		super(strServer);
	}

	public HttpResponse request(String strToken, String strUrl, JsonMap oJsonMap) throws Exception {
		return post(strToken, strUrl, JsonResolver.encode(oJsonMap));
	}
}
