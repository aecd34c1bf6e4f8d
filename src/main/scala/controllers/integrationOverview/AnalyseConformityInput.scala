package controllers.integrationOverview

import play.api.libs.json.{Json, JsonValidationError, Reads}

/**
 * The qualification and status to write on the analyses.
 */
case class AnalyseConformityInput(analysis: Seq[ControledAnalysis], qualification: Option[Int] = None, status: Option[Int] = None)

object AnalyseConformityInput {
  /** At least one of qualification and status must be given. */
  val inputRead: Reads[AnalyseConformityInput] = Json.using[Json.WithDefaultValues].reads[AnalyseConformityInput]
    .filter(JsonValidationError("qualification or status expected"))(i => i.qualification.isDefined || i.status.isDefined)
}
