/*
 * Handles JSON messages for operation cover records. Each handler validates the incoming JsValue
 * with one of the readers below or with OperationCover.format, calls the matching
 * OperationCoverDao method, and returns the result serialized as a JSON string. If validation
 * fails, it logs the JsError details and returns {"error":400} as a string instead of throwing.
 * The headers, module and user arguments are accepted but never read.
 */
package controllers.hydrobio

import fr.aquasys.daeau.quality.itf.hydrobio.OperationCoverDao
import fr.aquasys.daeau.quality.model.hydrobio.OperationCover
import fr.aquasys.rabbitmq.util.LogUtil
import jakarta.inject.{Inject, Singleton}
import play.api.libs.json._
import play.api.libs.functional.syntax._

@Singleton
class OperationCoverController @Inject()(implicit operationCoverDao: OperationCoverDao, logUtil: LogUtil) {

  /**
   * Reads only qualitometerId and ignores any other fields; a missing or non-integer value makes
   * validation fail.
   */
  val qualitometerRead: Reads[Int] = (JsPath \ "qualitometerId").read[Int]
  val operationRead: Reads[(Int, Int)] = (
    (JsPath \ "qualitometerId").read[Int] and
      (JsPath \ "operationId").read[Int]
    ).tupled

  /**
   * The tuple order is (qualitometerId, operationId, id), which is the argument order that delete
   * passes to the DAO.
   */
  val operationCoverRead: Reads[(Int, Int, Int)] = (
    (JsPath \ "qualitometerId").read[Int] and
      (JsPath \ "operationId").read[Int] and
      (JsPath \ "id").read[Int]
    ).tupled

  def getAllQualitometer(message: JsValue, headers: Map[String, Any], module: String, user : String): String =
    message.validate[Int](qualitometerRead).fold(
      error => {
        logUtil.info(s"Error validate Json to get all operation cover:\n${JsError.toJson(error).toString()}")
        // Callers always receive a string, so they tell failures apart by the "error" key rather
        // than by an exception.
        Json.obj("error" -> 400).toString()
      },
      qualitometerId => {
        Json.toJson(operationCoverDao.getAllQualitometer(qualitometerId)).toString()
      }
    )

  def getAllOperation(message: JsValue, headers: Map[String, Any], module: String, user : String): String =
    message.validate[(Int, Int)](operationRead).fold(
      error => {
        logUtil.info(s"Error validate Json to get all operation cover:\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      tuple => {
        // tuple._1 is qualitometerId and tuple._2 is operationId, following the order in
        // operationRead.
        Json.toJson(operationCoverDao.getAllOperation(tuple._1, tuple._2)).toString()
      }
    )

  def create(message: JsValue, headers: Map[String, Any], module: String, user : String): String =
    message.validate[OperationCover](OperationCover.format).fold(
      error => {
        logUtil.info(s"Error validate Json to create operation cover:\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      operationCover => {
        Json.toJson(operationCoverDao.create(operationCover)).toString()
      }
    )

  def update(message: JsValue, headers: Map[String, Any], module: String, user : String): String =
    // Uses the same format as create, so an update body must carry every field that
    // OperationCover.format requires.
    message.validate[OperationCover](OperationCover.format).fold(
      error => {
        logUtil.info(s"Error validate Json to update operation cover:\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      operationCover => {
        Json.toJson(operationCoverDao.update(operationCover)).toString()
      }
    )

  def delete(message: JsValue, headers: Map[String, Any], module: String, user : String): String =
    message.validate[(Int, Int, Int)](operationCoverRead).fold(
      error => {
        logUtil.info(s"Error validate Json to delete operation cover:\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      tuple => {
        Json.toJson(operationCoverDao.delete(tuple._1, tuple._2, tuple._3)).toString()
      }
    )
}
