package controllers

import jakarta.inject.{Inject, Singleton}

import fr.aquasys.daeau.quality.itf.SavedResearchDao
import fr.aquasys.daeau.quality.model.SavedResearch
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json._

/**
 *
 * @param savedResearchDao Dao for save research
 */
@Singleton
class SavedResearchController @Inject()(implicit savedResearchDao: SavedResearchDao, logUtil: LogUtil) {
  val idRead: Reads[Long] = (JsPath \ "id").read[Long]

  /**
    * Get all saved research
    *
    * @return the seq of saved research
    */
  def getAll(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    Json.toJson(savedResearchDao.getAll).toString()
  }

  /**
    * Get all saved research by user
    *
    * @return the seq of saved research
    */
  def getAllByUser(message: JsValue,  headers: Map[String, Any], module: String, user: String): String = {
    Json.toJson(savedResearchDao.getAllByUser(user)).toString()
  }

  /**
    * Get one saved research
    *
    * @return the saved research, if found
    */
  def get(message: JsValue,  headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Long](idRead).fold(
      error => {
        logUtil.info("Error validate Json to get all saved research:\n" + JsError.toJson(error).toString())
        Json.obj(
          "error" -> 400
        ).toString()
      },
      id => {
        Json.toJson(savedResearchDao.get(id)).toString()
      })
  }

  /**
    * Insert an saved research
    *
    * @return if the saved research has been inserted
    */
  def create(message: JsValue,  headers: Map[String, Any], module: String, user: String): String = {
    message.validate[SavedResearch](SavedResearch.format).fold(
      error => {
        logUtil.info("Error validate Json to create saved research:\n" + JsError.toJson(error).toString())
        Json.obj(
          "error" -> 400
        ).toString()
      },
      savedResearch => {
        val (id, reqSuccess) = savedResearchDao.create(savedResearch, user)
        Json.obj(
          "insert" -> reqSuccess,
          "id" -> id
        ).toString()
      })
  }

  /**
    * Update an saved research
    *
    * @return if the saved research has been updated
    */
  def update(message: JsValue,  headers: Map[String, Any], module: String, user: String): String = {
    message.validate[SavedResearch](SavedResearch.format).fold(
      error => {
        logUtil.info("Error validate Json to update saved research:\n" + JsError.toJson(error).toString())
        Json.obj(
          "error" -> 400
        ).toString()
      },
      savedResearch => {
        Json.obj(
          "update" -> savedResearchDao.update(savedResearch.id, savedResearch, user),
          "id" -> savedResearch.id
        ).toString()
      })
  }

  /**
    * Delete an saved research
    *
    * @return if the saved research has been deleted
    */
  def delete(message: JsValue,  headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Long](idRead).fold(
      error => {
        logUtil.info("Error validate Json to delete saved research:\n" + JsError.toJson(error).toString())
        Json.obj(
          "error" -> 400
        ).toString()
      },
      id => {
        Json.obj(
          "delete" -> savedResearchDao.delete(id)
        ).toString()
      })
  }
}
