// Stand-in for the maker's messaging library (fr.aquasys.rabbitmq): error replies.
package fr.aquasys.rabbitmq.util

import play.api.libs.json.Json

object ErrorUtil {
  def jsonError(message: String, code: Int = 400, logUtil: LogUtil = new LogUtil): String = {
    logUtil.error(message)
    Json.obj("error" -> code).toString()
  }

  def getJsonError(logUtil: LogUtil, message: String, code: Int): String = jsonError(message, code, logUtil)
}
