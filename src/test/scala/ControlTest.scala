/*
 * Integration tests for the quality-control routes. Each test seeds the database through reset,
 * then sends JSON bodies through call under a routing key, or runs a job directly on
 * QualityJobController. It checks the JSON replies or reads columns back with plain SQL. The calls
 * inside a test build on each other. The conformity update is fed the analyses returned by the
 * conformity read, and the post-control checks hold only after both job runs.
 */
import TestApp.{app, call, reset}
import controllers.QualityJobController
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import fr.aquasys.rabbitmq.domain.JobInput
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.db.Database
import play.api.libs.json.{JsObject, JsValue, Json}

class ControlTest {
  /**
   * Reply expected for a malformed body; the tests compare it as a whole object.
   */
  private val error = Json.obj("error" -> 400)
  // analysis id at station st of job execution job; SANDRE-conform unless qualification is null
  def an(id: Int, st: Int, job: Int, result: Double, qualif: String = "'1'") =
    // The sample number is set to the station id, so analyses of station 1 hang on sample 1 and
    // those of station 2 on sample 2, both seeded by rows. qualif is spliced raw into the SQL, so
    // a value must carry its own quotes, and the bare text null stores a SQL null.
    s"insert into chroniques_analyses(numanalyse, codequalitometre, numprelevement, codeoperation, codeparametre, codeunite, resultat, coderemarque, codequalification, statutmesure, jobexecutionid) values ($id, $st, $st, 1, '1340', '162', $result, '1', $qualif, '2', $job)"
  /**
   * The fixed seed gives each station one sample and parameter 1340 the bounds 5 and 50. The test
   * results sit around them: 10 lies between, 60 above, 4 below. Extra statements run after the
   * seed.
   */
  def rows(extra: String*): Unit = reset(Seq("insert into prelevements(numprelevement, codequalitometre, codeoperation, datedebut) values (1, 1, 1, '2020-01-01'), (2, 2, 1, '2020-02-01')",
    "insert into seuils_parametres(codeparametre, seuil1, seuil2, codeseuil) values ('1340', 5, 50, 1)") ++ extra: _*)
  /**
   * Maps each element's id to every code found by a recursive search under its errors field. An
   * analysis without errors maps to an empty list, and toMap keeps the last entry if an id
   * repeats.
   */
  def errors(reply: JsValue) = reply.as[Seq[JsObject]].map(a => (a \ "id").as[Long] -> (a \ "errors" \\ "code").map(_.as[String])).toMap
  /**
   * Returns the first column of the first row as text, so the query must yield at least one row.
   */
  def sql(query: String): String = app.injector.instanceOf[Database].withConnection { c =>
    val r = c.createStatement().executeQuery(query); r.next(); r.getString(1)
  }
  /**
   * Runs the job in-process as admin and discards its result, so the tests judge it only by
   * database effects.
   */
  def job(key: String, id: Long, params: JsValue): Unit = app.injector.instanceOf[QualityJobController].execute(key, JobInput(id, "admin", params))

  @Test def integrationOverview(): Unit = {
    // Analyses 1 and 2 belong to job 5 on station 1, and analysis 3 to job 6. Job 5 should
    // therefore report one station with two analyses and one sample.
    rows(an(1, 1, 5, 10), an(2, 1, 5, 11), an(3, 2, 6, 12), "insert into utilisateurs values ('admin', null, '1')")
    val reply = call(QUALITY_INTEGRATION_OVERVIEW, Json.obj("jobExecutionId" -> 5)).as[Seq[JsObject]]
    assertEquals(Seq((1.0, 2, 1)), reply.map(r => ((r \ "qualitometer").as[Double], (r \ "analysisNumber").as[Int], (r \ "sampleNumber").as[Int])))
    assertEquals(error, call(QUALITY_INTEGRATION_OVERVIEW, Json.obj("stations" -> "1")))
  }

  @Test def errorTypes(): Unit = {
    val codes = call(ANALYSIS_ERROR_TYPE_ALL_READ, Json.obj()) \\ "code"
    // head and index 16 are the first and seventeenth codes, so the list must hold at least 17
    // entries.
    assertEquals(Seq("ERR.AQ.1", "ERR.AQ.17"), Seq(codes.head, codes(16)).map(_.as[String]))
  }

  @Test def controlAnalyses(): Unit = {
    rows(an(1, 1, 5, 10), an(2, 1, 5, 60), an(3, 2, 5, 4, "null"))
    // Analysis 1 (10) is clean, 2 (60, above 50) gets ERR.AQ.2, and 3 (null qualification) gets
    // ERR.AQ.3 then ERR.AQ.1. The next call filters on station 2 with no threshold and drops
    // ERR.AQ.1, which shows that code depends on the threshold.
    assertEquals(Map(1L -> Nil, 2L -> Seq("ERR.AQ.2"), 3L -> Seq("ERR.AQ.3", "ERR.AQ.1")), errors(call(ANALYSIS_CONTROL_ALL_READ, Json.obj("threshold" -> 1))))
    assertEquals(Map(3L -> Seq("ERR.AQ.3")), errors(call(ANALYSIS_CONTROL_ALL_READ, Json.obj("stations" -> Seq(2)))))
    assertEquals(error, call(ANALYSIS_CONTROL_ALL_READ, Json.obj("threshold" -> "x")))
  }

  @Test def conformity(): Unit = {
    rows(an(1, 1, 5, 10), an(2, 1, 5, 60), an(3, 2, 5, 4, "null"),
      "insert into qualitometres_points_operations(codequalitometre, codeoperation, codeproducteur) values (1, 1, 7), (2, 1, 8)")
    // Producer 7 is linked only to station 1, and only failing analyses come back: analysis 2.
    val ko = call(ANALYSIS_CONFORMITY_ALL_READ, Json.obj("threshold" -> 1, "producers" -> Seq(7)))
    assertEquals(Map(2L -> Seq("ERR.AQ.2")), errors(ko))
    // The read reply is passed back unchanged as the analysis list; the concatenated columns then
    // show qualification 2 and status 3 on analysis 2.
    assertEquals(Json.obj("update" -> 1), call(ANALYSIS_CONFORMITY_UPDATE, Json.obj("analysis" -> ko, "qualification" -> 2, "status" -> 3)))
    assertEquals("2 3", sql("select codequalification || ' ' || statutmesure from chroniques_analyses where numanalyse = 2"))
    assertEquals(error, call(ANALYSIS_CONFORMITY_UPDATE, Json.obj("analysis" -> ko)))
  }

  @Test def postControlJob(): Unit = {
    rows(an(1, 1, 5, 10), an(2, 1, 5, 60), an(3, 2, 6, 4, "null"))
    val params = Json.obj("improbabilityThreshold" -> 1, "qualificationKo" -> 3, "statusKo" -> 4, "createThechnicalEvent" -> true, "createCMS" -> true, "alertDelayDays" -> 1)
    // The job runs twice on the same execution. The counts below must hold after the repeat: two
    // event rows for station 1 and a single cms row.
    job(QUALITY_POST_CONTROL, 5, params)
    job(QUALITY_POST_CONTROL, 5, params)
    assertEquals("1 2 3 4", sql("select string_agg(codequalification || ' ' || statutmesure, ' ' order by numanalyse) from chroniques_analyses where numanalyse < 3"))
    assertEquals("1 2", sql("select codequalitometre || ' ' || count(*) from evenements_qualito group by codequalitometre"))
    assertEquals("1", sql("select count(*) from cms"))
    // Job 6 holds only analysis 3, the one with a null qualification; deleting KO results leaves 2
    // rows.
    job(QUALITY_POST_CONTROL, 6, Json.obj("autoDeleteKo" -> true))
    assertEquals("2", sql("select count(*) from chroniques_analyses"))
  }

  @Test def outlierJob(): Unit = {
    // Job 4 gives station 1 a history of 10, 11, 12 and 10. Of job 8's values, only 100 should be
    // qualified 3, while 11 stays.
    rows(an(1, 1, 4, 10), an(2, 1, 4, 11), an(3, 1, 4, 12), an(4, 1, 4, 10), an(5, 1, 8, 100), an(6, 1, 8, 11))
    job(QUALITY_JOB_OUTLIER, 8, Json.obj("qualificationKo" -> 3))
    assertEquals("5", sql("select string_agg(numanalyse::text, ',') from chroniques_analyses where codequalification = '3'"))
  }
}
