// Stand-in for the maker's messaging library (fr.aquasys.rabbitmq): the body of a job message.
package fr.aquasys.rabbitmq.domain

import play.api.libs.json.{JsObject, JsValue, Json, Reads}

case class JobInput(jobExecutionId: Long, user: String, parameters: JsValue = JsObject.empty)

object JobInput {
  implicit val reads: Reads[JobInput] = Json.using[Json.WithDefaultValues].reads[JobInput]
}
