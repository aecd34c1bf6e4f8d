/*
 * Pairs one selection with its parameter selections as a single JSON input, with a Play JSON
 * format to read and write it.
 */
package domain.input

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx

case class SelectionFullInput(selection: SelectionInput,
                              parameterSelections: Seq[SelectionParameterInput])

object SelectionFullInput {
  /**
   * Implicit so Play JSON finds it; the macro also needs formats for SelectionInput and
   * SelectionParameterInput in scope.
   */
  implicit val format = {
    Jsonx.formatCaseClassUseDefaults[SelectionFullInput]
  }
}
