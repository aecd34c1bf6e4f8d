/*
 * Handles JSON messages for the environmental conditions of a qualitometer operation. Each method
 * validates the message with a reader, passes the decoded identifiers and input to the
 * environmental condition DAO, and returns the result as a JSON string. A validation failure is
 * logged and answered with {"error":400} instead of being thrown. Search logs it as an error and
 * the other methods log it as info. The methods share only the injected logger and DAO, so they
 * can be called in any order.
 */
package controllers

import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import fr.aquasys.daeau.quality.domain.input.EnvironmentalConditionInput
import fr.aquasys.daeau.quality.itf.EnvironmentalConditionDao
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.StringUtil
import jakarta.inject.Inject
import play.api.libs.json.{JsError, JsValue, Json}

class OperationEnvironmentalConditionController @Inject()(logUtil: LogUtil,
  environmentalConditionDao: EnvironmentalConditionDao) {

  def search(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[QualityFilter].fold(
      error => {
        logUtil.error("Error validate Json to get search parameters :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
        qualityFilter => "[" + environmentalConditionDao.search(qualityFilter)
          .map(qualitoElt => StringUtil.stringify(qualitoElt.toLight)).mkString(",") + "]"
    )
  }

  def getAll(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // readGetAll yields the qualitometer id and the operation id, in that order, as a pair of
    // Doubles.
    message.validate[(Double, Double)](EnvironmentalConditionInput.readGetAll).fold(
      error => {
        logUtil.info("Cant parse json to getAll environmental condition : " + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      }, input => {
        val (idQualitometer, idOperation) = input
        Json.toJson(environmentalConditionDao.getAll(idQualitometer, idOperation)).toString()
      }
    )
  }

  def create(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Double, Double,
      EnvironmentalConditionInput)](EnvironmentalConditionInput.readCreate).fold(
      error => {
        logUtil.info("Cant parse json to create environmental condition : " + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      }, input => {
        val (idQualitometer, idOperation, environnementalConditionInput) = input
        // Only the second element of the tuple returned by create is sent back, under the key
        // insert.
        val result = environmentalConditionDao.create(idQualitometer, idOperation, environnementalConditionInput)._2
        Json.obj("insert" -> result).toString()
      }
    )
  }

  def update(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Double, Double, Double,
      EnvironmentalConditionInput)](EnvironmentalConditionInput.readUpdate).fold(
      error => {
        logUtil.info("Cant parse json to update environmental condition : " + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      }, input => {
        // readUpdate gives the qualitometer id, then the operation id, then the id of the
        // environmental condition to update.
        val (idQualitometer, idOperation, idEnvironmentalCondition, environmentalConditionInput) = input
        val result = environmentalConditionDao.update(idQualitometer, idOperation,
          idEnvironmentalCondition, environmentalConditionInput)
        Json.obj("update" -> result).toString()
      }
    )
  }

  def delete(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // Deletion uses the generic read reader, which decodes the qualitometer, operation and
    // condition ids as Doubles.
    message.validate[(Double, Double, Double)](EnvironmentalConditionInput.read).fold(
      error => {
        logUtil.info("Cant parse json to delete environmental condition : " + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      }, input => {
        val (idQualitometer, idOperation, idEnvironmentalCondition) = input
        val result = environmentalConditionDao.delete(idQualitometer, idOperation, idEnvironmentalCondition)
        Json.obj("delete" -> result).toString()
      }
    )
  }

}
