/*
 * Models an analysis together with the control errors found on it and builds one from a
 * ControlAnalysisLight. Its JSON format fills any absent optional field from the case-class
 * defaults.
 */
package controllers.integrationOverview

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import controllers.control.ControlAnalysisLight
import domain.output.ControlManagement
import play.api.libs.json.{Format, Json}

/**
 * An analysis with the control errors found on it.
 */
case class ControledAnalysis(id: Long, qualitometer: Double, operation: Double, sample: Double,
                             parameter: Option[String] = None, unit: Option[String] = None, result: Option[Double] = None,
                             qualification: Option[String] = None, status: Option[String] = None,
                             errors: Seq[ControlManagement] = Nil)

object ControledAnalysis {
  /**
   * Declared before format because format needs it implicitly for the errors field, and vals in an
   * object are initialised top to bottom.
   */
  implicit val errorFormat: Format[ControlManagement] = Format(Json.reads[ControlManagement], ControlManagement.writes)
  /**
   * JSON without a field takes its case-class default, so a body with no errors reads as Nil.
   */
  implicit val format: Format[ControledAnalysis] = Jsonx.formatCaseClassUseDefaults[ControledAnalysis]

  def fromAnalysis(a: ControlAnalysisLight, errors: Seq[ControlManagement]): ControledAnalysis =
    // Copies the light analysis fields by position; the errors argument is the only new data.
    ControledAnalysis(a.id, a.qualitometer, a.operation, a.sample, a.parameter, a.unit, a.result, a.qualification, a.status, errors)
}
