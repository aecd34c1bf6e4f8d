/*
 * Handles the hydrobiology messages. Each public method reads the JSON body of a message with one
 * of the Reads values and calls the matching HydrobioDao method. It then returns the reply as a
 * JSON string. Every method goes through handle, so a body that fails to read is logged and
 * answered with {"error":400} and never reaches the DAO. Reads send the DAO's data serialised as
 * it is. Writes send the number the DAO returns under insert, update or delete.
 */
package controllers

import fr.aquasys.daeau.quality.itf.HydrobioDao
import fr.aquasys.daeau.quality.model.QualitometerOperationList
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.CommonReadUtil.idReads
import jakarta.inject.{Inject, Singleton}
import model.Operation.operationReads
import play.api.libs.functional.syntax._
import play.api.libs.json._

@Singleton
class HydrobioController @Inject()(implicit hydrobioDao: HydrobioDao, logUtil: LogUtil) {

  /** The taxon list rows to add; each names its station and operation. */
  val createAllRead: Reads[Seq[QualitometerOperationList]] = (JsPath \ "lists").read[Seq[QualitometerOperationList]]
  /** A row to add under the next list id of its operation (its id is not used). */
  val createRead: Reads[QualitometerOperationList] = QualitometerOperationList.format
  /** A row to change, found by station, operation and id. */
  val updateRead: Reads[QualitometerOperationList] = QualitometerOperationList.format
  /** (station id, operation id, list id) */
  val deleteRead: Reads[(Int, Int, Int)] = ((JsPath \ "qualitometerId").read[Int] and (JsPath \ "operationId").read[Int] and
    (JsPath \ "id").read[Int]).tupled

  /**
   * Validates the message. On success it runs f on the read value. On failure it logs the JSON
   * form of the errors with the action name. The headers, module and user that callers receive are
   * not passed here.
   */
  private def handle[A](message: JsValue, reads: Reads[A], action: String)(f: A => JsValue): String =
    message.validate(reads).fold(
      error => {
        logUtil.error(s"Error validate Json to $action :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      input => f(input).toString()
    )

  def getHydrobioOperations(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    handle(message, idReads, "get hydrobio operations")(id => Json.toJson(hydrobioDao.getHydrobioOperations(id)))

  def getHydrobioOperation(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    handle(message, operationReads, "get hydrobio operation") { case (station, operation) =>
      // Only the first operation the DAO returns for the (station, operation) pair is sent. When
      // there is none, the reply is {"error":404}, not a 400.
      hydrobioDao.getOperations(station, Seq(operation)).headOption.map(Json.toJson(_)).getOrElse(Json.obj("error" -> 404))
    }

  def getAllOperationList(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    handle(message, idReads, "get hydrobio lists")(id => Json.toJson(hydrobioDao.getAllOperationList(id)))

  def getOperationList(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    handle(message, operationReads, "get hydrobio list") { case (station, operation) =>
      Json.toJson(hydrobioDao.getOperationList(station, operation))
    }

  def createAllHydrobioList(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    handle(message, createAllRead, "create hydrobio lists") { lists =>
      // Each row goes to the station and operation it names, and the reply sums the numbers the
      // DAO returns. For example, three rows that each insert 1 give {"insert":3}. An empty lists
      // array sums to {"insert":0}.
      Json.obj("insert" -> lists.map(l => hydrobioDao.insertHydrobioList(l.qualitometer, l.operation, l)).sum)
    }

  def createHydrobioList(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // Station and operation are taken from the row itself, as in createAllHydrobioList.
    handle(message, createRead, "create hydrobio list")(l => Json.obj("insert" -> hydrobioDao.insertHydrobioList(l.qualitometer, l.operation, l)))

  def updateHydrobioList(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // The reply is only the DAO's count. A row whose station, operation and id match nothing gets
    // whatever count the DAO returns, not a 404.
    handle(message, updateRead, "update hydrobio list")(l => Json.obj("update" -> hydrobioDao.updateHydrobioList(l)))

  def deleteHydrobioList(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    handle(message, deleteRead, "delete hydrobio list") { case (station, operation, id) =>
      Json.obj("delete" -> hydrobioDao.deleteHydrobioList(station, operation, id))
    }
}
