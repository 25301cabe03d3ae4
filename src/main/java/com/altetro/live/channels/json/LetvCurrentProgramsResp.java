package com.altetro.live.channels.json;

import com.google.gson.Gson;
import com.altetro.jlibs.comm.BaseResp;

import org.json.JSONException;

/**
 * Response for a request of LetvCurrentProgramsReq.
 */
public class LetvCurrentProgramsResp extends BaseResp {

  /**
   * Returns rows only when errCode is absent and rows is present. Otherwise it returns null.
   */
  private Object parse(LetvCurrentProgramsJson obj) {
    if (obj == null || obj.errCode != null || obj.rows == null) {
      return null;
    }

    return obj.rows; // if error code not exist, assume request succeeded.
  }

  public Object fromJson(String json) throws JSONException {
    Gson gson = new Gson();
    LetvCurrentProgramsJson obj = gson.fromJson(json,
        LetvCurrentProgramsJson.class);
    return parse(obj);
  }

}
