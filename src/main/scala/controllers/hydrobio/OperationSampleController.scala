/*
 * Handles JSON messages about operation samples: each public method validates the incoming JSON,
 * calls the injected OperationSampleDao, and returns the DAO's result serialized as a JSON string.
 * When validation fails, it logs the JsError at info level and returns {"error":400} instead of
 * throwing. The headers, module and user parameters are never read.
 */
package controllers.hydrobio

import fr.aquasys.daeau.quality.itf.hydrobio.OperationSampleDao
import fr.aquasys.daeau.quality.model.hydrobio.OperationSample
import fr.aquasys.rabbitmq.util.LogUtil
import jakarta.inject.{Inject, Singleton}
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._

@Singleton
class OperationSampleController @Inject()(implicit operationSampleDao: OperationSampleDao,
                                           logUtil: LogUtil) {

  /**
   * Reads only qualitometerId, so {"qualitometerId": 3, "x": 1} yields 3. A missing or non-integer
   * field gives a JsError.
   */
  val qualitometerRead: Reads[Int] = {
    (JsPath \ "qualitometerId").read[Int]
  }

  /**
   * Both fields must be integers. tupled builds a pair in field order (qualitometerId,
   * operationId), which the pattern in getAllOperation relies on.
   */
  val operationRead: Reads[(Int, Int)] = {
    (
      (JsPath \ "qualitometerId").read[Int] and
        (JsPath \ "operationId").read[Int]
      ).tupled
  }

  /**
   * delete destructures this triple by position, so the order qualitometerId, operationId, id must
   * match the DAO call.
   */
  val operationSampleRead: Reads[(Int, Int, Int)] = {
    (
      (JsPath \ "qualitometerId").read[Int] and
        (JsPath \ "operationId").read[Int] and
        (JsPath \ "id").read[Int]
      ).tupled
  }

  def getAllQualitometer(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Int](qualitometerRead).fold(
      error => {
        logUtil.info("Error validate Json to get all operation sample:\n" + JsError.toJson(error).toString())
        // The 400 exists only inside the returned body; the caller receives an ordinary string
        // either way.
        Json.obj("error" -> 400).toString()
      }, qualitometerId=> {
        Json.toJson(operationSampleDao.getAllQualitometer(qualitometerId)).toString()
      }
    )
  }

  def getAllOperation(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Int, Int)](operationRead).fold(
      error => {
        logUtil.info("Error validate Json to get all operation sample:\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      }, {
        case (qualitometerId, operationId) => Json.toJson(operationSampleDao.getAllOperation(qualitometerId, operationId)).toString()
      }
    )
  }

  def create(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // Uses an implicit Reads[OperationSample] from scope rather than the readers above, so that
    // reader's required fields decide what is accepted.
    message.validate[OperationSample].fold(
      error => {
        logUtil.info("Error validate Json to create operation sample:\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      }, operationSample => {
        Json.toJson(operationSampleDao.create(operationSample)).toString()
      }
    )
  }

  def update(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[OperationSample].fold(
      error => {
        logUtil.info("Error validate Json to update operation sample:\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      }, operationSample => {
        Json.toJson(operationSampleDao.update(operationSample)).toString()
      }
    )
  }

  def delete(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Int, Int, Int)](operationSampleRead).fold(
      error => {
        logUtil.info("Error validate Json to delete operation sample:\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      }, {
        case (qualitometerId, operationId, id) => Json.toJson(operationSampleDao.delete(qualitometerId, operationId, id)).toString()
      }
    )
  }
}
