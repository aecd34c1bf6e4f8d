package controllers

import jakarta.inject.{Inject, Singleton}

import dao.itf.SelectionDao
import domain.input.SelectionUpdateInput
import fr.aquasys.rabbitmq.util.LogUtil
import model.SelectionParameter
import play.api.libs.functional.syntax._
import play.api.libs.json._
import fr.aquasys.rabbitmq.util.ErrorUtil

/**
 *
 * @param selectionDao Dao for selection
 */
@Singleton
class SelectionController @Inject()(implicit selectionDao: SelectionDao, logUtil: LogUtil) {

  val typeAndUserRead : Reads[(Option[Double], String)] = (
    (JsPath \ "type").readNullable[Double] and
      (JsPath \ "user").read[String]
    ).tupled

  /**
   * Get selections by type list
   * @return a seq of selection
   */
  def getSelections(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Option[Double], String)](typeAndUserRead).fold(
      error => {
        logUtil.error("Can't get selection with type :\n" + JsError.toJson(error).toString())
        Json.obj(
          "error" -> 400
        ).toString()
      },
      params => {
        val (typeList, user) =  params
        typeList match {
          case Some(list) => Json.toJson(selectionDao.get(list, user)).toString()
          case None => Json.toJson(selectionDao.getAll()).toString()
        }
    })
  }

  /**
   * Get parameter in concerning a selection
   *
   * @param message json with code of selection
   * @return a seq of parameter (selection or not)
   */
  def getSelectionParameter(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[String](SelectionParameter.codeRead).fold(
      error => {
        logUtil.error("Can't get parameter in selection :\n" + JsError.toJson(error).toString())
        Json.obj(
          "error" -> 400
        ).toString()
      },
      code => {
        Json.toJson(selectionDao.getSelectionParameters(code)).toString()
      })
  }

  /**
   * Update all selection in arg
   *
   * @param message json with all selection
   * @return the result of the update
   */
  def updateSelections(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Seq[SelectionUpdateInput]](SelectionUpdateInput.inputReads).fold(
      error => ErrorUtil.getJsonError(logUtil, "Can't validate selection updates from json input", 400),
      selections => {
        Json.obj(
          "update" -> selectionDao.updateSelections(selections)
        ).toString()
      })
  }
}
