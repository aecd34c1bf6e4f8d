/*
 * Tests for hydrobiological operations and taxon lists, the observatory follow-up of a user's
 * stations, and the significant-molecule step. data seeds three samples on station 1 before any
 * extra rows. analyses builds raw insert tuples. all flattens chosen keys of a reply into text for
 * comparison.
 */
import TestApp.{call, reset}
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json.{JsValue, Json}

class HydrobioFollowTest {
  val err = Json.obj("error" -> 400)
  /**
   * Station 1 gets samples on operation 1 (March 2020), operation 2 (June 2020) and operation 3
   * (June 2019).
   */
  def data(rows: String*) = reset(Seq("insert into prelevements values (1,1,1,'2020-03-01'), (2,1,2,'2020-06-01'), (3,1,3,'2019-06-01')") ++
    rows: _*)
  /**
   * The rows text must be SQL tuples in this column order: station, sample, operation, parameter,
   * unit, result, remark.
   */
  def analyses(rows: String) = "insert into chroniques_analyses (codequalitometre, numprelevement, codeoperation, codeparametre, " +
    "codeunite, resultat, coderemarque) values " + rows
  /**
   * Values are grouped key by key rather than object by object. Quotes are stripped, so strings
   * and numbers both compare as plain text.
   */
  def all(json: JsValue, keys: String*) = keys.flatMap(json \\ _).map(_.toString.replace("\"", ""))

  @Test def hydrobioOperationsAndLists(): Unit = {
    data("insert into qualitometres_points_operations (codequalitometre, codeoperation) values (1, 1), (1, 2)",
      "insert into qualitometres_operations_prelevements values (1, 1, 1, 'T', 1, null, null, null)")
    def ope(o: Int) = Json.obj("qualitometerId" -> 1, "operationId" -> o)
    def row(o: Int, id: Int, t: String) = Json.obj("qualitometer" -> 1, "operation" -> o, "id" -> id, "taxon" -> t)
    // The station-wide read gives operation 1 and the single read gives operation 2.
    assertEquals(Seq("1", "2"),
      all(call(QUALITOMETER_HYDROBIO_OPERATION_READ, Json.obj("id" -> 1)), "id") ++ all(call(HYDROBIO_OPERATION_READ, ope(2)), "id"))
    assertEquals(Json.obj("error" -> 404), call(HYDROBIO_OPERATION_READ, ope(9)))
    // Entries sent with id 0 get ids assigned. The later reads show the two on operation 2 became
    // ids 1 and 2.
    assertEquals(Json.obj("insert" -> 2), call(HYDROBIO_LIST_ALL_CREATE, Json.obj("lists" -> Seq(row(2, 0, "A"), row(2, 0, "B")))))
    assertEquals(Json.obj("insert" -> 1), call(HYDROBIO_LIST_CREATE, row(1, 0, "C")))
    assertEquals(Json.obj("update" -> 1), call(HYDROBIO_LIST_UPDATE, row(2, 2, "D") + ("enumerationA" -> Json.toJson(3))))
    assertEquals(Json.obj("delete" -> 1), call(HYDROBIO_LIST_DELETE, ope(2) + ("id" -> Json.toJson(1))))
    // After id 2 is updated and id 1 deleted, operation 2 holds only id 2 with enumerationA 3.
    assertEquals(Seq("2", "3"), all(call(HYDROBIO_LIST_READ, ope(2)), "id", "enumerationA"))
    // T is the seeded row on operation 1, C was created there, and D replaced B through the
    // update.
    assertEquals(Seq("T", "C", "D"), all(call(HYDROBIO_LIST_ALL_READ, Json.obj("id" -> 1)), "taxon"))
    // A delete without id is rejected with 400.
    assertEquals(err, call(HYDROBIO_LIST_DELETE, ope(2)))
  }

  @Test def observatoryFollowOfAllowedStations(): Unit = {
    data("insert into utilisateurs values ('bob', null, '0')", "insert into utilisateurs_stations values ('bob', 'QUALITO', 1)",
      "insert into qualitometres_points_operations (codequalitometre, codeoperation, datedebut) values (1,1,'2020-03-01'), (1,2,null), (2,1,null)",
      analyses("(1,1,1,'P1','u',1,'1'), (1,2,2,'P1','u',2,'1'), (1,2,2,'P2','u',5,'10')"))
    // Expected: station 1 only, with 2 operations, 3 analyses and 2 quantified (remark 1). There
    // is one entry per parameter; P1 reports 2 from sample 2, not 1 from sample 1.
    val follow = call(QUALITY_OBSERVATORY_FOLLOW, Json.obj("ids" -> Seq(1, 2), "user" -> "bob"))
    assertEquals(Seq("1", "2", "3", "2", "P1", "P2", "2", "5"),
      all(follow, "id", "operationsNumber", "analysisNumber", "quantificationsNumber", "parameter", "result"))
    // ids given as a scalar instead of a list gets 400.
    assertEquals(err, call(QUALITY_OBSERVATORY_FOLLOW, Json.obj("ids" -> 1)))
  }

  @Test def significantMolecules(): Unit = {
    // All four thresholds use code 7, but they differ from P1: P2 is bound to station 2, P3's
    // bound 9 lies above its result 3, and P4 is in unit u while its analysis is in mg.
    data("insert into seuils_parametres (codeparametre, codeunite, seuil1, seuil2, codeseuil, codestation) values " +
      "('P1','u',5,10,7,null), ('P2',null,1,null,7,2), ('P3',null,9,null,7,null), ('P4','u',1,null,7,null)",
      analyses("(1,1,1,'P1','u',6,'1'), (1,2,2,'P1','u',12,'1'), (1,2,2,'P1','u',50,'10'), (1,3,3,'P1','u',99,'1'), " +
        "(1,2,2,'P2','u',5,'1'), (1,2,2,'P3','u',3,'1'), (1,2,2,'P4','mg',3,'1')"))
    val body = Json.obj("id" -> 1, "threshold" -> 7, "startDate" -> "2020-01-01", "endDate" -> "2020-12-31")
    // The 2020 range drops sample 3, so P1's 99 is excluded. Of 6, 12 and 50, the 50 has remark 10
    // and is not quantified, so quantifications is 2, max 12, and average (6+12)/2 = 9. No other
    // parameter is expected.
    assertEquals(Json.arr(Json.obj("parameter" -> "P1", "unit" -> "u", "analysisNumber" -> 3, "quantificationsNumber" -> 2,
      "max" -> 12, "average" -> 9, "level" -> 2)), call(CALCULATE_STEP_MOLECULE_SIGNI, body))
    // Missing threshold and dates gives 400.
    assertEquals(err, call(CALCULATE_STEP_MOLECULE_SIGNI, Json.obj("id" -> 1)))
  }
}
