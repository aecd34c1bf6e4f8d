/*
 * Handlers that each take a JSON message and return a JSON string, reading and changing quality
 * indices through IndicesDao, QualitometerDao and QualityDao. Each handler first validates the
 * message against a Reads for its input type. On failure it logs the errors and returns an error
 * object carrying 400. On success it passes the decoded values to one DAO call and serializes that
 * call's result. The headers, module and user arguments are accepted but never read.
 */
package controllers

import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.util.ErrorUtil.jsonError
import fr.aquasys.daeau.quality.domain.input.SearchIndicesInput
import fr.aquasys.daeau.quality.domain.input.SearchIndicesInput._
import fr.aquasys.daeau.quality.model.Indice
import fr.aquasys.daeau.quality.model.Indice._
import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter._
import fr.aquasys.daeau.quality.itf.{IndicesDao, QualitometerDao}
import fr.aquasys.daeau.quality.QualityDao
import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import jakarta.inject.{Inject, Singleton}
import play.api.libs.json.{JsError, JsValue, Json}

/**
 * The whole constructor parameter list is implicit, so all four injected dependencies are also in
 * implicit scope inside this class.
 */
@Singleton
class IndicesController @Inject()(implicit qualityDao: QualityDao,
                                  logUtil: LogUtil,
                                  stationDao: QualitometerDao,
                                  indicesDao: IndicesDao) extends Producer {

  def qualityIndicesResearch(message: JsValue, headers: Map[String,Any], module: String, user: String): String = {
    message.validate[SearchIndicesInput].fold(
      error => {
        logUtil.error("Error validate Json to get search parameters :\n"+JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()},
      criterias => {
        // The user is read from the criteria, not from the user argument. When the qualitometer
        // criterion is set, the search runs only over that user's stations whose code it contains.
        // Otherwise the stations criterion is used as the code filter, and searchIndices gets the
        // same criteria either way.
        if(criterias.qualitometer.isDefined) {
          val qualitometers = stationDao.getAll(criterias.user).filter(qualitometer => criterias.qualitometer.contains(qualitometer.code))
          Json.toJson(indicesDao.searchIndices(criterias, qualitometers)).toString()
        }
        else {
          val qualitometers = stationDao.getAll(criterias.user).filter(qualitometer => criterias.stations.contains(qualitometer.code))
          Json.toJson(indicesDao.searchIndices(criterias, qualitometers)).toString()
        }
      }
    )
  }

  def getIndices(message: JsValue, headers: Map[String,Any], module: String, user: String): String = {
    // idReads decodes the message into an (Int, Double) pair, and its two elements are passed in
    // order to getOperationIndices.
    message.validate[(Int, Double)](idReads).fold(
      error => {
        logUtil.error("Error validate Json to get indices :\n"+JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()},
      id => {
        Json.toJson(indicesDao.getOperationIndices(id._1, id._2)).toString()
      }
    )
  }

  def updateIndices(message: JsValue, headers: Map[String,Any], module: String, user: String): String = {
    // Update, create and delete all decode the same (Indice, String) pair with indicesReads and
    // pass both elements to the DAO unchanged. Their replies differ only in the key that wraps the
    // DAO result, here "update".
    message.validate[(Indice, String)](indicesReads).fold(
      error => {
        logUtil.error("Error validate Json to get indices :\n"+JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()},
      operationAndStationAndUser => {
        Json.obj("update" -> indicesDao.updateOperationIndice(operationAndStationAndUser._1, operationAndStationAndUser._2)).toString()
      }
    )
  }

  def createIndices(message: JsValue, headers: Map[String,Any], module: String, user: String): String = {
    message.validate[(Indice, String)](indicesReads).fold(
      error => {
        logUtil.error("Error validate Json to get indices :\n"+JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()},
      operationAndStationAndUser => {

        // The result of insertOperationIndice is returned under the "insert" key.
        Json.obj("insert" -> indicesDao.insertOperationIndice(operationAndStationAndUser._1, operationAndStationAndUser._2)).toString()
      }
    )
  }

  def deleteIndices(message: JsValue, headers: Map[String,Any], module: String, user: String): String = {
    message.validate[(Indice, String)](indicesReads).fold(
      error => {
        logUtil.error("Error validate Json to get indices :\n"+JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()},
      operationAndStationAndUser => {
        // The result of deleteOperationIndice is returned under the "delete" key.
        Json.obj("delete" -> indicesDao.deleteOperationIndice(operationAndStationAndUser._1, operationAndStationAndUser._2)).toString()
      }
    )
  }

  def getLastIndices(message: JsValue, headers: Map[String,Any], module: String, user: String): String = {
    message.validate[QualityFilter].fold(
      error => {
        logUtil.error(s"Error validate Json to get last indice :\n"+JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()},
      qualityFilter => {
        // getLastIndices and getLastYearIndices take the same QualityFilter input and return the
        // DAO result serialized directly, without a wrapping key.
        Json.toJson(indicesDao.getLastIndices(qualityFilter)).toString()
      }
    )
  }

  def getLastYearIndices(message: JsValue, headers: Map[String,Any], module: String, user: String): String = {
    message.validate[QualityFilter].fold(
      error => {
        logUtil.error("Error validate Json to get last year indice :\n"+JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()},
      qualityFilter => Json.toJson(indicesDao.getLastYearIndices(qualityFilter)).toString()
    )
  }

  def getAllIndice(message: JsValue, headers: Map[String,Any], module: String, user: String): String = {
    message.validate[QualityFilter].fold(
      error => jsonError("Error while reading quality filter : " + error.toString(), 400, logUtil = logUtil),
      qualityFilter =>  Json.toJson(qualityDao.getAllIndice(qualityFilter)).toString()
    )
  }
}
