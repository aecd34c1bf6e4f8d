/*
 * Serves superposition requests that arrive as JSON messages: each method validates the message
 * with a Play JSON reader, calls SuperpositionDao and returns a JSON string instead of throwing.
 * Validation failures are logged and answered with {"error":400}, and a missing record on read or
 * update with {"error":404}. Writes answer with an object holding update, insert and delete
 * counts. The headers, module and user arguments are never read; the acting user comes from the
 * message.
 */
package controllers

import dao.itf.SuperpositionDao
import domain.Superposition
import domain.input.SuperpositionInput
import domain.input.SuperpositionInput._
import fr.aquasys.rabbitmq.util.LogUtil
import jakarta.inject.Inject
import play.api.libs.json.{JsError, JsValue, Json}

class SuperpositionController @Inject()(logUtil: LogUtil, superpositionDao: SuperpositionDao) {

  def getSuperpositions(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(Superposition.superpositionUserRead).fold(
      error => {
        logUtil.error("Error validate Json to get superposition by user :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      user => {
        Json.toJson(superpositionDao.getAll(user).map(superposition => superposition.toSuperposition())).toString()
      })
  }

  def getSuperposition(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(Superposition.superpositionRead).fold(
      error => {
        logUtil.error("Error validate Json to get superposition by code :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      code => {
        // A missing code is logged at info level here, while updateSuperposition logs the same
        // case as an error.
        superpositionDao.get(code) match {
          case Some(superposition) => Json.toJson(superposition.toSuperposition()).toString()
          case None =>
            logUtil.info("Superposition not found with code : " + code)
            Json.obj("error" -> 404).toString()
        }
      })
  }

  def createSuperposition(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(SuperpositionInput.superpositionInputRead).fold(
      error => {
        logUtil.error("Error validate Json to create superposition :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      superpositionParam => {
        // The reader yields a (user, input) pair; this user again shadows the method argument.
        val (user, superpositionInput) = superpositionParam
        // create returns the new record's id together with the value reported as the insert count.
        val (id, result) = superpositionDao.create(Superposition.toSuperposition(superpositionInput), user)
        Json.obj(
          "update" -> 0,
          "insert" -> result,
          "delete" -> 0,
          "id" -> id
        ).toString()
      })
  }

  def updateSuperposition(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(Superposition.superpositionInputRead).fold(
      error => {
        logUtil.error("Error validate Json to update superposition :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      superpositionParam => {
        val (codeP, user, superpositionInput) = superpositionParam
        // The existence check runs first so that an unknown code answers 404 instead of reaching
        // the update.
        if (superpositionDao.get(codeP).isDefined) {
          // Passing Some(codeP) makes the rebuilt superposition keep its existing code.
          val superposition = Superposition.toSuperposition(superpositionInput, Some(codeP))
          val result = superpositionDao.update(superposition, user)
          logUtil.info("Update superposition : " + Json.toJson(result).toString())
          Json.obj(
            "update" -> result,
            "insert" -> 0,
            "delete" -> 0,
            "id" -> codeP
          ).toString()
        }
        else {
          logUtil.error("Superposition not found with code : " + codeP)
          Json.obj("error" -> 404).toString()
        }
      })
  }

  def deleteSuperposition(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(Superposition.superpositionRead).fold(
      error => {
        logUtil.error("Error validate Json to delete superposition :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      code => {
        // No existence check runs here, so an unknown code still gets a delete response carrying
        // whatever result the DAO returns, and the response has no id.
        val result = superpositionDao.delete(code)
        Json.obj(
          "update" -> 0,
          "insert" -> 0,
          "delete" -> result
        ).toString()
      })
  }
}
