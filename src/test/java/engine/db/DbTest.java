/*
 * Tests the data-object layer. Beans and lists are stored as text in table HeroDto under a uuid
 * key. Flushes are written asynchronously through NioDB and report back through a listener, and
 * must survive killed SQLWorker connections. Also covers JavaGGDataSource refusing bad credentials
 * and closing its pooled connections, and DBFlushTimer running a task.
 */
package engine.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import engine.Config;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class DbTest {

	@BeforeClass
	public static void table() throws SQLException {
		// The table is recreated once for the class; the tests use different uuids, 1, 2, 3 and 5,
		// so their rows stay apart.
		DB.dbNoCache.runInsertOrUpdateSQLNoCache("drop table if exists HeroDto");
		DB.dbNoCache.runInsertOrUpdateSQLNoCache("create table HeroDto (uuid bigint primary key, data text)");
	}

	private static void await(CountDownLatch done) throws InterruptedException {
		// Fails after 10 seconds instead of hanging when a callback never comes.
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	private static void flushAndWait(AbstractDTO dto) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		// The write happens asynchronously; the callback counts the latch down so the test can
		// wait for it.
		dto.flush(bean -> done.countDown());
		await(done);
	}

	@Test
	public void beanFillInsertsItsRowThenReadsWhatWasFlushed() throws Exception {
		HeroBean hero = new HeroBean("HeroDto", 1);
		// No row exists yet for uuid 1, so fill reports false.
		assertFalse(hero.fill());
		hero.setLevel(3);
		hero.setName("Ann");
		hero.setGold(70);
		hero.setBorn(DtoIniTest.BORN);
		flushAndWait(hero);
		HeroBean again = new HeroBean("HeroDto", 1);
		assertTrue(again.fill());
		// toString covers all four fields, so equal strings mean every field came back.
		assertEquals(hero.toString(), again.toString());
	}

	@Test
	public void listFillInsertsItsRowThenReadsWhatWasFlushed() throws Exception {
		ListDTO<HeroBean> list = new ListDTO<HeroBean>(HeroBean.class, "HeroDto", "data", "uuid");
		// The key value picks the row that fill reads and flush writes.
		list.setKeyValue(2);
		assertFalse(list.fill());
		list.add(new HeroBean(1, "Ann", 10, DtoIniTest.BORN));
		list.add(new HeroBean(2, "Bob", 20, DtoIniTest.BORN));
		flushAndWait(list);
		ListDTO<HeroBean> again = new ListDTO<HeroBean>(HeroBean.class, "HeroDto", "data", "uuid");
		again.setKeyValue(2);
		assertTrue(again.fill());
		assertEquals(2, again.size());
		assertEquals("Ann", again.get(0).getName());
		assertEquals("Bob", again.get(1).getName());
	}

	@Test
	public void listenerRunsAfterTheInsertQueuedBeforeIt() throws Exception {
		HeroBean hero = new HeroBean(4, "Cid", 1, DtoIniTest.BORN);
		NioDB.insert("uuid", 3, "HeroDto", "data", hero);
		final CountDownLatch done = new CountDownLatch(1);
		// The listener is added after the insert was queued, and the test waits for it before
		// reading the row back.
		NioDB.addListen(bean -> done.countDown());
		await(done);
		Map<String, Object> row = DB.dbNoCache.readNoCacheMap("select data from HeroDto where uuid=?", 3);
		assertEquals(hero.encode(), row.get("data"));
	}

	@Test
	public void flushesQueuedWhenTheConnectionBreaksAreWrittenAfterReconnecting() throws Exception {
		HeroBean hero = new HeroBean("HeroDto", 5);
		assertFalse(hero.fill());
		flushAndWait(hero);
		// Finds each SQLWorker thread by its class name, reads its private conn by reflection and
		// kills that MySQL connection on the server, so the next flush meets a broken connection.
		for (Thread worker : Thread.getAllStackTraces().keySet()) {
			if (worker.getClass().getSimpleName().equals("SQLWorker")) {
				Field conn = worker.getClass().getDeclaredField("conn");
				conn.setAccessible(true);
				DB.dbNoCache.runInsertOrUpdateSQLNoCache("kill " + ((com.mysql.jdbc.MySQLConnection) conn.get(worker)).getId());
			}
		}
		hero.setName("Dan");
		// The renamed hero must still be written once the worker is running again.
		flushAndWait(hero);
		Map<String, Object> row = DB.dbNoCache.readNoCacheMap("select data from HeroDto where uuid=?", 5);
		assertEquals(hero.encode(), row.get("data"));
	}

	@Test
	public void refusedConnectionsThrowTheirError() {
		JavaGGDataSource ds = new JavaGGDataSource();
		ds.setJdbcUrl(((JavaGGDataSource) Config.getDataSource(0)).getJdbcUrl());
		// A wrong password makes both getConnection overloads throw SQLException.
		ds.setUser("backend");
		ds.setPassword("wrong");
		assertThrows(SQLException.class, ds::getConnection);
		assertThrows(SQLException.class, () -> ds.getConnection("backend", "wrong"));
	}

	@Test
	public void flushTimerRuns() throws Exception {
		final CountDownLatch ran = new CountDownLatch(1);
		ScheduledFuture<?> future = DBFlushTimer.add(new IFlushTimer() {
			@Override
			public void run() {
				ran.countDown();
			}

			@Override
			public int delay() {
				return 1;
			}
		});
		try {
			await(ran);
		} finally {
			// Stops the timer task so it does not keep running after the test.
			future.cancel(false);
		}
	}

	@Test
	public void closeDataSourceClosesPooledConnections() throws SQLException {
		JavaGGDataSource ds = (JavaGGDataSource) Config.getDataSource(0);
		Connection conn = ds.getConnection();
		// Hands the connection back to the pool; closeDataSource must then close it and empty
		// connQueue.
		ds.offerConnection(conn);
		Config.closeDataSource();
		assertTrue(conn.isClosed());
		assertTrue(ds.connQueue.isEmpty());
	}
}
