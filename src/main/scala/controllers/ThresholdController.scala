/*
 * Handlers that read a JSON message, read or update quality thresholds through ThresholdDao, and
 * return JSON strings. A message that fails validation gives an error object instead of throwing.
 * None of the handlers read the headers, module or user parameters. Where a user or login is
 * needed, it comes from the message body.
 */
package controllers

import jakarta.inject.{Inject, Singleton}

import domain.output.ParameterThresholdOutput
import fr.aquasys.daeau.quality.threshold.{ParameterThreshold, Threshold, ThresholdDao, ThresholdUpdateInput}
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.CommonReadUtil
import play.api.libs.json.{JsError, JsSuccess, JsValue, Json}
import fr.aquasys.rabbitmq.util.ErrorUtil

@Singleton
class ThresholdController @Inject()(implicit thresholdDao: ThresholdDao, logUtil: LogUtil) {

  def getThreshold(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // The user is taken from the message body and passed to getAll, which scopes the listing.
    message.validate(CommonReadUtil.userReads).fold(
      error => {
        logUtil.error(s"Can't get user :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      user => Json.toJson(thresholdDao.getAll(user)).toString()
    )
  }

  def get(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(ParameterThreshold.thresholdIdTypeRead).fold(
      error => {
        logUtil.error(s"Can't get quality threshold :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      codeAndType => {
        // The reader yields a (code, type) pair, and the type is wrapped in Some for the DAO
        // lookup.
        val (code, thresholdType) = codeAndType
        Json.toJson(thresholdDao.get(code, Some(thresholdType))).toString()
      }
    )
  }

  def getParameterThreshold(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // This uses the same (id, type) reader as get. Each parameter threshold is converted to its
    // output form before serialization.
    message.validate(ParameterThreshold.thresholdIdTypeRead).fold(
      error => {
        logUtil.error(s"Can't get quality threshold :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      data => {
        val (id, thresholdType) = data
        val thresholdParameters = thresholdDao.findParameterThresholds(id, Some(thresholdType))
          .map(p => ParameterThresholdOutput.toParameterThresholdOutput(p))

        Json.toJson(thresholdParameters).toString()
      }
    )
  }

  def updateThreshold(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Threshold] match {
      case threshold: JsSuccess[Threshold] =>
        // The threshold must exist before the update; the lookup uses the code only and no type.
        // The reply always reports insert 0, since this path never creates a threshold.
        thresholdDao.get(threshold.get.code) match {
          case Some(_) =>
            val updateThreshold: Int = thresholdDao.updateThreshold(threshold.get)
            Json.obj("update" -> updateThreshold, "insert" -> 0).toString()
          case None => Json.obj("error" -> 401).toString()
        }
      // A parse failure also returns 401 and, unlike the other handlers, is not logged.
      case _ => Json.obj("error" -> 401).toString()
    }
  }

  def updateThresholds(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(ThresholdUpdateInput.inputReads).fold(
      _ => ErrorUtil.getJsonError(logUtil, "Can't validate threshold updates from json input", 400),
      inputUser => {
        // The reader yields the updates and the login, and the DAO's result is returned under
        // "update".
        val (input, login) = inputUser
        Json.obj("update" -> thresholdDao.updateThresholds(input, login)).toString()
      }
    )
  }
}
