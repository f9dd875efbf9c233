/*
 * Gson holder that reads the JSON "data" object into a MessageDto.
 */
package com.synevik.library

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DataWrapper {
  @SerializedName("data")
  @Expose
  private lateinit var data: MessageDto
}
