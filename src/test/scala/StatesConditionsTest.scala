/*
 * Exercises the quality service's RPC handlers through TestApp.call, which passes a JSON body
 * under a routing key and parses the JSON reply; the handlers cover station states, operation
 * environmental conditions and station lookups by taxon or job. Each test begins with reset, which
 * truncates every public table and runs its inserts, so no test sees another's rows. Within a test
 * the assertions run in order, and later ones rely on rows that earlier calls created, updated or
 * deleted.
 */
import TestApp.{call, reset}
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json.{JsNumber, JsValue}
import play.api.libs.json.Json.{arr, obj}

class StatesConditionsTest {
  /**
   * The reply expected when a body can't be read, as with an unparsable date, a missing field or a
   * text id.
   */
  private val error = obj("error" -> 400)
  /**
   * Collects every value under key at any depth of the reply as a Double, so an id of 12 compares
   * as 12.0.
   */
  private def all(v: JsValue, key: String) = (v \\ key).map(_.as[Double])

  @Test def states(): Unit = {
    reset("insert into qualitometres_etats values (1, 10, '2019-03-01', '2019-03-31', null), (1, 11, '2018-01-01', '2018-12-31', null), (2, 10, '2020-02-01', null, null)")
    // searched in June 2019, widened to the whole year: only the March 2019 state meets it
    assertEquals(Seq(10.0), all(call(SEARCH_STATES, obj("startDate" -> "2019-06-15T10:30:00", "endDate" -> "2019-06-20T10:30:00")), "stateId"))
    assertEquals(obj("insert" -> 1), call(QUALITOMETER_STATES_CREATE, obj("qualitometerId" -> 1, "stateId" -> 12)))
    assertEquals(obj("update" -> 1), call(QUALITOMETER_STATES_UPDATE, obj("qualitometerId" -> 1, "stateId" -> 12, "comment" -> "c")))
    // Sorted so the check doesn't depend on row order: states 10 and 11 come from reset, 12 from
    // the create above.
    assertEquals(Seq(10.0, 11.0, 12.0), all(call(QUALITOMETER_STATES_READ, JsNumber(1)), "stateId").sorted)
    // The final read shows the surviving row under station 1, not 9, so the id field, not each
    // state's qualitometerId, picks the station.
    assertEquals(obj("update" -> 1), call(QUALITOMETER_STATES_ALL_UPDATE, obj("id" -> 1, "states" -> arr(obj("qualitometerId" -> 9, "stateId" -> 13)))))
    // Removes the only row outside station 1 before the whole table is read.
    assertEquals(obj("delete" -> 1), call(QUALITOMETER_STATES_DELETE, obj("id" -> 2, "state" -> 10)))
    assertEquals(arr(obj("qualitometerId" -> 1, "stateId" -> 13)), call(QUALITY_STATES_ALL_READ, obj()))
    assertEquals(error, call(SEARCH_STATES, obj("startDate" -> "june")))
  }

  @Test def environmentalConditions(): Unit = {
    // No rows are inserted, so the two conditions below get ids 1 and 2 in creation order; the
    // update and delete rely on that.
    reset()
    val ids = obj("qualitometerId" -> 1, "operationId" -> 5)
    def body(value: Double) = ids + ("environmentalCondition" -> obj("parameterCode" -> "1301", "value" -> value))
    assertEquals(obj("insert" -> 1), call(OPERATION_ENVIRONMENT_CREATE, body(12.5)))
    // The reply is not checked; this condition is id 2, changed to 13 below.
    call(OPERATION_ENVIRONMENT_CREATE, body(3))
    assertEquals(obj("update" -> 1), call(OPERATION_ENVIRONMENT_UPDATE, body(13) + ("id" -> JsNumber(2))))
    assertEquals(Seq(12.5, 13.0), all(call(OPERATION_ENVIRONMENT_ALL_READ, ids), "value"))
    assertEquals(obj("delete" -> 1), call(OPERATION_ENVIRONMENT_DELETE, ids + ("id" -> JsNumber(1))))
    // After condition 1 is deleted, the search by station and parameter lists finds only id 2.
    assertEquals(Seq(2.0), all(call(ENVIRONMENTAL_CONDITION_ALL_READ, obj("qualitometer" -> Seq(1), "parameter" -> Seq("1301"))), "id"))
    // Without environmentalCondition the body can't be read.
    assertEquals(error, call(OPERATION_ENVIRONMENT_CREATE, ids))
  }

  @Test def stationsByTaxonAndJob(): Unit = {
    reset("insert into qualitometres values (1, 'Q1', null), (2, 'Q2', null), (3, 'Q3', null)",
      "insert into utilisateurs values ('admin', null, '1'), ('bob', null, '0')", "insert into utilisateurs_stations values ('bob', 'QUALITO', 2)",
      "insert into qualitometres_operations_prelevements (codequalitometre, codeoperation, numprelevement, codetaxon) values (1, 1, 1, 'T1'), (2, 1, 1, 'T1'), (3, 1, 1, 'T2')",
      "insert into chroniques_analyses (codequalitometre, numprelevement, codeoperation, jobexecutionid) values (1, 1, 1, 7), (3, 1, 1, 8)")
    assertEquals(Seq(1.0, 2.0), all(call(QUALITOMETER_BY_TAXON_READ, obj("code" -> "T1", "user" -> "admin")), "id"))
    // Bob is linked to station 2 alone, so station 1 is left out even though it also has T1.
    assertEquals(Seq(2.0), all(call(QUALITOMETER_BY_TAXON_READ, obj("code" -> "T1", "user" -> "bob")), "id"))
    // Only station 3's analysis carries job 8.
    assertEquals(Seq(3.0), all(call(QUALITOMETER_BY_JOB_READ, obj("jobExecutionId" -> 8)), "id"))
    assertEquals(error, call(QUALITOMETER_BY_JOB_READ, obj("jobExecutionId" -> "x")))
  }
}
