// Stand-in for the maker's data library (fr.aquasys.daeau): the validation of a station's operations.
package fr.aquasys.daeau.quality.operation

import play.api.libs.json.{Json, Reads}

/** The status and qualification to give to the operations of a station; a missing one is kept. */
case class OperationValidationInput(qualitometer: Double, operations: Seq[Double], status: Option[Double] = None,
                                    qualification: Option[Double] = None)

object OperationValidationInput {
  implicit val reads: Reads[OperationValidationInput] = Json.using[Json.WithDefaultValues].reads[OperationValidationInput]
}
