/*
 * Tests for biological indices and taxon searches. Indices are created, updated, searched,
 * filtered to the latest values, listed and deleted in one sequence, so each assertion sees the
 * earlier changes. Taxon searches are checked in full, light and ultra-light modes and by date.
 */
import TestApp.{call, reset}
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json.{JsValue, Json}

class IndicesTaxonsTest {
  /**
   * Collects every value of key anywhere in the reply, as doubles.
   */
  private def values(json: JsValue, key: String) = (json \\ key).map(_.as[Double])

  @Test def indices(): Unit = {
    reset("insert into utilisateurs values ('admin', null, '1')", "insert into qualitometres values (1, 'Q1', null), (2, 'Q2', null)",
      """insert into qualitometres_operations_indices(codequalitometre, codeoperation, numindice, codeparametre, resultat, datemesure)
        values (1, 11, 1, '5856', 14, '2021-06-01'), (1, 11, 2, '1000', 3, '2021-06-01'), (2, 20, 1, '5856', 9, '2019-05-01')""")
    // Shared body for create, update and delete; each call adds its own result. Operation 10 has
    // no seeded index.
    val indice = Json.obj("qualitometer" -> 1, "operation" -> 10, "parameter" -> "5856", "date" -> "2020-05-01T00:00:00", "user" -> "u", "id" -> 1)
    assertEquals(Json.obj("insert" -> 1), call(OPERATION_INDICES_CREATE, indice + ("result" -> Json.toJson(12))))
    assertEquals(Json.obj("update" -> 1), call(OPERATION_INDICES_UPDATE, indice + ("result" -> Json.toJson(13))))
    assertEquals(Seq(13), values(call(OPERATION_INDICES_READ, Json.obj("qualitometerId" -> 1, "operationId" -> 10)), "result"))
    def search(by: (String, Json.JsValueWrapper)) = values(call(SEARCH_INDICES, Json.obj("user" -> "admin", by)), "result")
    // Searching by code Q1 gives the created 13, then 14 and 3. Searching by station list Q2 gives
    // 9.
    assertEquals(Seq(13, 14, 3, 9), search("qualitometer" -> "Q1") ++ search("stations" -> Seq("Q2")))
    // The 2020 index 13 of station 1 is absent, while both of its 2021 indices and station 2's
    // single one remain.
    assertEquals(Seq(3, 14, 9), values(call(LAST_INDICES, Json.obj()), "result"))
    assertEquals(Seq(14, 3), values(call(LAST_YEAR_INDICES, Json.obj("qualitometer" -> Seq(1))), "result"))
    // Distinct parameter codes, sorted.
    assertEquals(Json.arr("1000", "5856"), call(QUALITY_ALL_INDICE, Json.obj()))
    assertEquals(Json.obj("delete" -> 1), call(OPERATION_INDICES_DELETE, indice))
    // A search without user gets 400.
    assertEquals(Json.obj("error" -> 400), call(SEARCH_INDICES, Json.obj("qualitometer" -> "Q1")))
  }

  @Test def taxons(): Unit = {
    // Columns are positional: station, operation, row number, taxon, then four counts.
    reset("insert into qualitometres_points_operations(codequalitometre, codeoperation, datedebut) values (1, 10, '2020-01-01'), (1, 11, '2021-01-01'), (2, 20, '2020-06-01')",
      "insert into qualitometres_operations_prelevements values (1, 10, 1, 'T1', 3, 1, null, null), (1, 10, 2, 'T2', null, 2, 4, 0), (1, 11, 1, 'T1', 5, null, null, null), (2, 20, 1, 'T3', 1, null, null, null)")
    val full = call(SEARCH_TAXONS, Json.obj("stations" -> Seq(1), "taxons" -> Seq("T1")))
    // T1 on station 1 appears in operations 10 and 11, with enumerationA 3 and 5.
    assertEquals(Seq(10, 11, 3, 5), values(full, "operation") ++ values(full, "enumerationA"))
    // The sorted totals match summing each row's four counts, skipping nulls: T1 on operation 10
    // gives 3+1 = 4, T2 gives 2+4+0 = 6, and T1 on operation 11 gives 5.
    assertEquals(Seq(4, 5, 6), values(call(SEARCH_TAXONS, Json.obj("stations" -> Seq(1), "lightMode" -> true)), "total").sorted)
    val ultraLight = call(SEARCH_TAXONS, Json.obj("taxons" -> Seq("T1", "T3"), "lightMode" -> true, "ultraLightMode" -> true))
    assertEquals(Seq(1, 1, 2), values(ultraLight, "qualitometer") ++ values(ultraLight, "total"))
    // T2 occurs only on operation 10, dated before the start date, so only T1 (2021) and T3 (June
    // 2020) are listed.
    assertEquals(Json.arr("T1", "T3"), call(QUALITY_ALL_TAXON, Json.obj("startDate" -> "2020-03-01T00:00:00")))
    // A non-boolean lightMode is rejected with 400.
    assertEquals(Json.obj("error" -> 400), call(SEARCH_TAXONS, Json.obj("lightMode" -> "yes")))
  }
}
