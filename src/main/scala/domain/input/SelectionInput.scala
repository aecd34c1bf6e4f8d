/*
 * Holds the fields of a selection input and gives it a Play JSON Format, so it can be read from
 * and written to JSON.
 */
package domain.input
import ai.x.play.json.Encoders.encoder
case class SelectionInput (
    code: String,
    name: Option[String],
    listType: Option[Double],
    parentCode: Option[String],
    default: Option[String],
    users: Seq[String],
    administrators: Seq[Int]
)

object SelectionInput {
    import ai.x.play.json.Jsonx
    /**
     * The Format is derived from the case class fields by the Jsonx macro.
     */
    implicit val format: play.api.libs.json.Format[SelectionInput] = Jsonx.formatCaseClass[SelectionInput]
}
