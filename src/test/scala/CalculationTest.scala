/*
 * Checks that calculated parameters and calculated taxons are written once and then reported as
 * already existing. The check reads the stored results back through the DAOs from the injector.
 */
import TestApp.{app, call, reset}
import fr.aquasys.daeau.quality.QualityDao
import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import fr.aquasys.daeau.quality.itf.HydrobioDao
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json.Json

class CalculationTest {
  /**
   * Expected answer of a calculation: the number of values found already stored and the number
   * inserted.
   */
  private def result(exist: Int, insert: Int) = Json.obj("alreadyExist" -> exist, "insert" -> insert)

  @Test def calculatedParameters(): Unit = {
    // Turns "p:r:m:q" tokens, separated by spaces, into rows of one multi-row insert, all at
    // station 1, sample 1, operation 1. The fields are parameter, result, remark and
    // qualification.
    def analysis(values: String) = "insert into chroniques_analyses(codequalitometre, numprelevement, codeoperation, codeparametre, resultat, coderemarque, codequalification) values " +
      values.split(" ").map(v => s"(1, 1, 1, ${v.replace(":", ", ")})").mkString(",")
    // 5907 lists its sources separated by ';' and 9999 by ','. 1301 has an empty list and so
    // computes nothing.
    reset("insert into qualitometres values (1, 'Q1', null)", "insert into qualitometres_points_operations(codequalitometre, codeoperation) values (1, 1), (1, 2)",
      "insert into parametres(codeparametre, codeparametrecalcule) values ('5907', '1301;1302;1347;1374;5541'), ('9999', '1340,1339'), ('1301', '')",
      // remark 10 counts half, qualification 3 is left out, a missing result is skipped
      analysis("'1301':20:'1':'1' '1302':7.55:'1':null '1347':10:'1':'1' '1374':40:'1':'1' '1374':null:'1':'1' '5541':400:'1':'1' '1340':1.23456:'1':'1' '1339':4:'10':'1' '1340':100:'1':'3'"),
      // operation 2 has pH alone: lab 7.25 less in situ 7.5
      "insert into chroniques_analyses(codequalitometre, numprelevement, codeoperation, codeparametre, resultat, codelocalisation) values (1, 2, 2, '1302', 7.5, '1'), (1, 2, 2, '1302', 7.25, '2'), (1, 2, 2, '1302', null, '2'), (1, 2, 2, '1302', 9, null)")
    val body = Json.obj("id" -> 1, "user" -> "u")
    // Three values are inserted: 5907 for each of the two operations, and 9999 for operation 1.
    assertEquals(result(0, 3), call(QUALITY_PARAMETER_CALCULATE, body))
    // saturation index 7.55 - 7.309 = 0.241: class 3; pH difference -0.25: class 1
    assertEquals(Seq(Some(3.0), Some(1.0), Some(3.2346)), app.injector.instanceOf[QualityDao].getAnalysis(QualityFilter(parameter = Some(Seq("5907", "9999")))).map(_.result))
    // A second run finds all three values stored and inserts nothing.
    assertEquals(result(3, 0), call(QUALITY_PARAMETER_CALCULATE, body))
    // Station 2, which has no rows here, is rejected with a 400.
    assertEquals(Json.obj("error" -> 400), call(QUALITY_PARAMETER_CALCULATE, Json.obj("id" -> 2, "user" -> "u")))
  }

  @Test def calculatedTaxons(): Unit = {
    // T9 is composed of T1 and T2, and T8 of T7. Operation 10 holds T1 and T2, operation 12 holds
    // only T5, and operation 11 holds nothing.
    reset("insert into qualitometres values (1, 'Q1', null)", "insert into taxons values ('T9', null, 'T1;T2'), ('T8', null, 'T7')",
      "insert into qualitometres_points_operations(codequalitometre, codeoperation) values (1, 10), (1, 11), (1, 12)",
      "insert into qualitometres_operations_prelevements values (1, 10, 1, 'T1', 3, 1, null, null), (1, 10, 2, 'T2', null, 2, 4, null), (1, 12, 1, 'T5', 1, 1, 1, 1)")
    // Only T9 in operation 10 can be built; no operation holds T7 for T8.
    assertEquals(result(0, 1), call(QUALITY_TAXON_CALCULATE, Json.obj("id" -> 1)))
    val t9 = app.injector.instanceOf[HydrobioDao].getOperationList(1, 10).filter(_.taxon.contains("T9"))
    assertEquals(Seq((3.0, Seq(3.0, 3.0, 4.0, 0.0))), t9.map(l => (l.id, Seq(l.enumerationA, l.enumerationB, l.enumerationC, l.enumerationC2).flatten)))
    // Restricting to operations 10 and 12 finds the T9 line already there.
    assertEquals(result(1, 0), call(QUALITY_TAXON_CALCULATE, Json.obj("id" -> 1, "idOperations" -> Seq(10, 12))))
    assertEquals(Json.obj("error" -> 400), call(QUALITY_TAXON_CALCULATE, Json.obj("id" -> "1")))
  }
}
