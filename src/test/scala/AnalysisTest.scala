/*
 * Checks analysis search, detection by parameter, indicators, writes, filter values and the last
 * operation. Each test first reloads the same fixture. It has two stations, three operations with
 * samples and five analyses, which take ids 1 to 5 in insertion order. A malformed body must
 * answer {"error":400}.
 */
import TestApp.{call, reset}
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json.{JsValue, Json}

class AnalysisTest {
  private val error = Json.obj("error" -> 400)
  /**
   * Collects every value under key at any depth, as JSON text. Numbers come out as "7" or "0.1",
   * and strings keep their quotes.
   */
  private def all(v: JsValue, key: String) = (v \\ key).map(_.toString)
  /**
   * Fixture: admin has flag '1' and bob '0', with bob granted station 2 only. Analysis 1 is at
   * operation 1 of 2020 (campaign 5), analyses 2 and 3 at operation 2 of 2021 (campaign 6), and
   * analyses 4 and 5 at operation 3 of 2020 (campaign 5).
   */
  private def data(): Unit = reset(
    "insert into utilisateurs values ('admin', null, '1'), ('bob', null, '0')", "insert into utilisateurs_stations values ('bob', 'QUALITO', 2)",
    "insert into qualitometres_points_operations(codequalitometre, codeoperation, datedebut, codeproducteur, codecampagne) values (1, 1, '2020-03-01', 10, 5), (1, 2, '2021-05-01', 11, 6), (2, 3, '2020-07-01', 12, 5)",
    "insert into prelevements(numprelevement, codequalitometre, codeoperation, datedebut) values (1, 1, 1, '2020-03-01'), (2, 1, 2, '2021-05-01'), (3, 2, 3, '2020-07-01')",
    """insert into chroniques_analyses(codequalitometre, numprelevement, codeoperation, codeparametre, resultat, coderemarque, codemethode)
       values (1, 1, 1, '1340', 5, '1', 'M1'), (1, 2, 2, '1340', 7, '7', null), (1, 2, 2, '1301', 3, '10', null), (2, 3, 3, '1340', 0.1, '2', null), (2, 3, 3, '1301', 1, '4', 'M2')""")

  @Test def search(): Unit = {
    data()
    assertEquals(Seq("4", "5"), all(call(SEARCH_ANALYSIS, Json.obj("qualitometer" -> Seq(2))), "id"))
    assertEquals(Seq("3", "5"), all(call(SEARCH_ANALYSIS, Json.obj("parameter" -> Seq("1301"))), "id"))
    // Campaign 5 covers operations 1 and 3, so only analyses 1, 4 and 5 match.
    assertEquals(Seq("1", "4", "5"), all(call(SEARCH_ANALYSIS, Json.obj("qualitometer" -> Seq(1, 2), "campaign" -> 5)), "id"))
    // Only sample 2 is dated 2021; its two analyses are reduced to one sample value by distinct.
    assertEquals(Seq("2"), all(call(SEARCH_ANALYSIS, Json.obj("qualitometer" -> Seq(1), "startDate" -> "2021-01-01T00:00:00")), "sample").distinct)
    // qualitometer given as a string instead of a list is rejected.
    assertEquals(error, call(SEARCH_ANALYSIS, Json.obj("qualitometer" -> "1")))
  }

  @Test def stationsByParameterDetection(): Unit = {
    data()
    def stations(parameters: Seq[String], user: String = "admin", start: String = "2000-01-01T00:00:00") =
      call(STATION_QUALITOMETER_BY_PARAMETER, Json.obj("parameters" -> parameters, "user" -> user, "startDate" -> start)).as[Seq[Double]]
    assertEquals(Seq(1.0), stations(Seq("1340"))) // remark 2 (< LD) at station 2 is not detected
    assertEquals(Seq(2.0), stations(Seq("1301"))) // remark 4 result 1 is, remark 10 (< LQ) is not
    assertEquals(Seq(1.0, 2.0), stations(Seq("1340", "1301")))
    // bob may see only station 2, so station 1 disappears even though it detects 1340.
    assertEquals(Seq(2.0), stations(Seq("1340", "1301"), "bob"))
    // After 2021 only analysis 3 (remark 10) remains for 1301, and it is not a detection.
    assertEquals(Nil, stations(Seq("1301"), start = "2021-01-01T00:00:00"))
    assertEquals(error, call(STATION_QUALITOMETER_BY_PARAMETER, Json.obj("parameters" -> Seq("1340"))))
  }

  @Test def indicatorsResults(): Unit = {
    data()
    val results = call(STATION_QUALITY_INDICATORS_RESULTS, Json.obj("stationIds" -> Seq(1, 2), "indicators" -> Seq("1340")))
    // Station 1's 1340 value is 7, from the 2021 sample rather than the 2020 one with value 5;
    // station 2 gives 0.1.
    assertEquals(Seq("7", "0.1"), all(results, "result"))
    assertEquals(error, call(STATION_QUALITY_INDICATORS_RESULTS, Json.obj("stationIds" -> Seq(1))))
  }

  @Test def keepAnalyses(): Unit = {
    data()
    // The new analyses take ids 6 (single create) and 7 and 8 (list create), following the
    // fixture's five.
    val analysis = Json.obj("qualitometer" -> 1, "sample" -> 1, "operation" -> 1, "parameter" -> "1302", "result" -> 2)
    assertEquals(Json.obj("insert" -> 1), call(ANALYSIS_CREATE, analysis))
    assertEquals(Json.obj("insert" -> 2), call(ANALYSIS_LIST_CREATE, Json.arr(analysis, analysis)))
    assertEquals(Json.obj("update" -> 1), call(ANALYSIS_UPDATE, analysis ++ Json.obj("id" -> 6, "result" -> 9)))
    assertEquals(Json.obj("delete" -> 1), call(QUALITOMETER_OPERATION_ANALYSIS_DELETE, analysis ++ Json.obj("id" -> 7)))
    val kept = call(SEARCH_ANALYSIS, Json.obj("parameter" -> Seq("1302")))
    // Id 7 was deleted and id 6 was updated to 9, leaving 6 and 8 with results 9 and 2.
    assertEquals(Seq("6", "8"), all(kept, "id"))
    assertEquals(Seq("9", "2"), all(kept, "result"))
    // Every kept row records admin as the login of its last write.
    assertEquals(Seq("\"admin\""), all(kept, "updateLogin").distinct)
    assertEquals(error, call(ANALYSIS_CREATE, Json.obj("qualitometer" -> 1)))
  }

  @Test def filterValues(): Unit = {
    data()
    // Years come from the operation dates: 2020 and 2021 overall, but only 2020 at station 2.
    assertEquals(Json.arr(2020, 2021), call(QUALITY_ALL_YEAR, Json.obj()))
    assertEquals(Json.arr(2020), call(QUALITY_ALL_YEAR, Json.obj("qualitometer" -> Seq(2))))
    // Producers 10 and 11 are those of the station 1 operations that hold 1340.
    assertEquals(Json.arr(10, 11), call(QUALITY_ALL_PRODUCER, Json.obj("parameter" -> Seq("1340"), "qualitometer" -> Seq(1))))
    assertEquals(Json.arr("1301", "1340"), call(QUALITY_ALL_PARAMETER, Json.obj()))
    // Only analyses 1 and 5 have a method; null methods do not appear.
    assertEquals(Json.arr("M1", "M2"), call(QUALITY_ALL_METHOD, Json.obj()))
    assertEquals(error, call(QUALITY_ALL_UNIT, Json.obj("operation" -> "x")))
  }

  @Test def lastOperationAnalysis(): Unit = {
    data()
    // Station 1's latest operation is operation 2 (2021), whose analyses are 2 and 3.
    assertEquals(Seq("2", "3"), all(call(LAST_OPERATION_ANALYSIS_ALL_READ, Json.obj("qualitometer" -> 1)), "id"))
    assertEquals(error, call(LAST_OPERATION_ANALYSIS_ALL_READ, Json.obj()))
  }
}
