package utils

/** Data and update types of a selection update (SelectionUpdateInput.dataType / updateType). */
object QualityConstants {
  val SELECTION = "SELECTION"
  val SELECTION_PARAMETER = "SELECTION_PARAMETER"
  val SELECTION_FULL = "SELECTION_FULL"
  val INSERT = "INSERT"
  val UPDATE = "UPDATE"
  val DELETE = "DELETE"
}
