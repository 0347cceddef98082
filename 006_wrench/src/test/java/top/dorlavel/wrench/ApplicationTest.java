/*
 * Starts the whole application on a random port, with the limiter properties given in the
 * annotation and the MQTT port taken from a test broker. The broker is created in a static field,
 * started in the @DynamicPropertySource method before the Spring context reads its port, and
 * stopped after all tests. Limiter tests reach the endpoints either through TestRestTemplate over
 * a real socket or through MockMvc with a chosen remote address. MQTT tests verify asynchronous
 * delivery on Mockito spies with timeouts. Spring Boot resets @SpyBean spies after each test, so
 * verification counts start from zero in every test.
 */
package top.dorlavel.wrench;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

import top.dorlavel.wrench.design.framework.model.link.prototype.LogicPrototypeReq;
import top.dorlavel.wrench.design.framework.model.link.prototype.LogicPrototypeRes;
import top.dorlavel.wrench.design.framework.model.link.singleton.LogicSingletonReq;
import top.dorlavel.wrench.design.framework.model.link.singleton.LogicSingletonRes;
import top.dorlavel.wrench.design.framework.model.tree.TreeReq;
import top.dorlavel.wrench.design.framework.model.tree.TreeRes;
import top.dorlavel.wrench.design.framework.service.link.prototype.factory.DefaultProtoTestRuleLogicFactory;
import top.dorlavel.wrench.design.framework.service.link.singleton.factory.DefaultTestRuleLogicFactory;
import top.dorlavel.wrench.design.framework.service.tree.factory.DefaultTreeTestFactory;
import top.dorlavel.wrench.mqtt.config.MqttConfigProperties;
import top.dorlavel.wrench.mqtt.enums.MessageHandlerStrategyEnum;
import top.dorlavel.wrench.mqtt.event.MqttConnectedEvent;
import top.dorlavel.wrench.mqtt.event.MqttMessageEvent;
import top.dorlavel.wrench.service.MqttAccessMessage;
import top.dorlavel.wrench.service.MsgListener;

/**
 * The app as it starts: application.yml, the limiter aspects on real HTTP calls, the MQTT client on
 * a mosquitto broker, and the design-framework factories. The buckets refill slowly here, so a
 * burst of calls cannot regain a permit mid-test; every limiter test uses its own key or address.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "wrench-kit.limiter.token-bucket.refill-rate-per-second=0.2",
        "wrench-kit.limiter.leaky-bucket.leak-rate=0.2",
        "wrench-kit.limiter.ip-list.ip-white-list=10.2.0.1",
        "wrench-kit.limiter.ip-list.ip-black-list=10.2.0.2"})
@AutoConfigureMockMvc
class ApplicationTest {

    // Every publish through /mqtt/publish is expected to arrive with this exact message, and the
    // event matcher compares against it.
    static final String PAYLOAD = "你还哦";
    // Created in a static initializer so it exists before the @DynamicPropertySource method starts
    // it.
    static final TestBroker broker = newBroker();

    @DynamicPropertySource
    static void mqtt(DynamicPropertyRegistry registry) throws Exception {
        broker.start();
        // The supplier is read by Spring when the property is resolved, after start() has set the
        // port.
        registry.add("wrench-kit.mqtt.port", () -> broker.port);
    }

    @AfterAll
    static void stopBroker() throws InterruptedException {
        broker.stop();
    }

    @Autowired TestRestTemplate rest;
    @Autowired MockMvc mvc;
    @Autowired MqttConfigProperties mqttProperties;
    // Spies wrap the real beans, so messages are still handled while calls are recorded.
    @SpyBean MqttAccessMessage consumer;
    @SpyBean MsgListener listener;

    // ---------------------------------------------------------------- key rate limiter

    @Test
    void keyLimiterLetsTenCallsThroughThenFallsBackOrRefusesPerKey() throws Exception {
        // At a refill rate of 0.2 per second one permit returns only every 5 seconds, so these ten
        // calls use up each bucket.
        for (int i = 0; i < 10; i++) {
            assertThat(call("/index/get")).isEqualTo("获取成功");
            assertThat(call("/index/get3/alice")).isEqualTo("alice获取成功");
            assertThat(mvcCall("/index/get2", "10.1.0.1")).isEqualTo("获取成功");
        }
        // The eleventh call on /index/get gets the limited answer with status 200, while the same
        // call on /index/get3 ends in status 500.
        assertThat(call("/index/get")).isEqualTo("限流了");
        assertThat(rest.getForEntity("/index/get3/alice", String.class).getStatusCodeValue()).isEqualTo(500);
        // SpEL key #userId: each user has a bucket of his own
        assertThat(call("/index/get3/bob")).isEqualTo("bob获取成功");
        // get2: the IP limiter runs first; a fresh address passes it but meets the method's used-up key bucket
        assertThatThrownBy(() -> mvcCall("/index/get2", "10.1.0.1")).hasRootCauseMessage("ip limit access");
        assertThatThrownBy(() -> mvcCall("/index/get2", "10.1.0.2")).hasRootCauseMessage("key limit access");
    }

    // ---------------------------------------------------------------- IP rate limiter

    @Test
    void ipLimiterFallsBackToTheControllerOrTheFallbackBean() throws Exception {
        // Ten calls succeed on each path from its own address before the limit applies.
        for (int i = 0; i < 10; i++) {
            assertThat(mvcCall("/index/get5", "10.2.0.5")).isEqualTo("获取成功");
            assertThat(mvcCall("/index/get6", "10.2.0.6")).isEqualTo("获取成功");
        }
        assertThat(mvcCall("/index/get5", "10.2.0.5")).isEqualTo("限流了");
        // get5 answers with the controller's limited text, get6 with the text of the separate
        // fallback bean.
        assertThat(mvcCall("/index/get6", "10.2.0.6")).isEqualTo("异常");
    }

    @Test
    void whiteListedAddressIsNeverLimitedAndBlackListedOneIsRefusedDespiteTheFallback() throws Exception {
        // Fifteen calls exceed the ten a normal address gets, yet the white-listed address keeps
        // succeeding.
        for (int i = 0; i < 15; i++) {
            assertThat(mvcCall("/index/get5", "10.2.0.1")).isEqualTo("获取成功");
        }
        // The refusal escapes MockMvc as an exception whose root cause carries the message, rather
        // than as a response body.
        assertThatThrownBy(() -> mvcCall("/index/get5", "10.2.0.2")).hasRootCauseMessage("ip in ipBlackList");
    }

    // ---------------------------------------------------------------- MQTT

    @Test
    void publishReachesTheSubscribedConsumerAndOtherTopicsTheEventListener() {
        // application.yml: MIXED, default topic "event"
        publish("test");
        // With MIXED, the subscribed topics test and device/+/status go to the consumer, and the
        // unsubscribed topic event goes to the listener.
        publish("event");
        publish("device/dev1/status");
        verify(consumer, timeout(10_000)).receiveTest(PAYLOAD);
        verify(listener, timeout(10_000)).doHandler(event("event"));
        // the wildcard filter device/+/status
        verify(consumer, timeout(10_000)).receiveStatus(PAYLOAD);
        // never() checks only the calls recorded so far; by now each awaited delivery has arrived.
        verify(listener, never()).doHandler(event("test"));
        verify(listener, never()).doHandler(event("device/dev1/status"));
    }

    @Test
    void strategiesRouteAsTheManagerSays() {
        try {
            // The properties bean is shared by the cached context, so finally puts MIXED back for
            // the other tests.
            mqttProperties.setStrategyEnum(MessageHandlerStrategyEnum.EVENT_PUBLISH);
            publish("test");
            // Under EVENT_PUBLISH even the subscribed topic test reaches only the listener.
            verify(listener, timeout(10_000)).doHandler(event("test"));
            verify(consumer, never()).receiveTest(any());

            // Under ANNOTATION_CALLBACK subscribed topics reach the consumer and the topic event
            // reaches no listener.
            mqttProperties.setStrategyEnum(MessageHandlerStrategyEnum.ANNOTATION_CALLBACK);
            publish("event");
            publish("testb");
            publish("device/dev2/status");
            verify(consumer, timeout(10_000)).receiveTestB(PAYLOAD);
            verify(consumer, timeout(10_000)).receiveStatus(PAYLOAD);
            verify(listener, never()).doHandler(event("event"));
        } finally {
            mqttProperties.setStrategyEnum(MessageHandlerStrategyEnum.MIXED);
        }
    }

    @Test
    void clientReconnectsAndReceivesAgainAfterTheBrokerRestarts(@Autowired ConfigurableApplicationContext context) throws Exception {
        AtomicInteger connected = new AtomicInteger();
        // A listener added at runtime counts connection events from here on, so only reconnects
        // after the restart are counted.
        context.addApplicationListener(event -> {
            if (event instanceof MqttConnectedEvent) {
                connected.incrementAndGet();
            }
        });
        broker.stop();
        // Polls until publishing fails with status 500, showing the client has lost the broker.
        waitFor(() -> rest.getForEntity("/mqtt/publish?topic=test", String.class).getStatusCodeValue() == 500);
        broker.start();
        // the first publish may go out between the reconnect and the new subscription
        waitFor(() -> {
            if (rest.getForEntity("/mqtt/publish?topic=test", String.class).getStatusCodeValue() != 200) {
                return false;
            }
            try {
                // The short timeout lets the outer loop publish again when one message was lost
                // before the subscription returned.
                verify(consumer, timeout(500)).receiveTest(PAYLOAD);
                return true;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        // At least one connection event must have been published for the reconnect.
        waitFor(() -> connected.get() > 0);
    }

    // ---------------------------------------------------------------- design framework

    @Test
    void singletonChainRunsItsThreeLinks(@Autowired DefaultTestRuleLogicFactory factory) throws Exception {
        // openLogicLink returns the head of the chain; it is applied to an empty request with a
        // fresh context.
        LogicSingletonRes res = factory.openLogicLink().apply(new LogicSingletonReq(), new DefaultTestRuleLogicFactory.DynamicContext());
        assertThat(res).isEqualTo(new LogicSingletonRes(true, "链路执行成功"));
    }

    @Test
    void prototypeChainRunsUntilAHandlerAnswers(@Autowired DefaultProtoTestRuleLogicFactory factory) throws Exception {
        LogicPrototypeRes res = factory.openLogicLink().apply(new LogicPrototypeReq(), new DefaultProtoTestRuleLogicFactory.DynamicContext());
        assertThat(res).isEqualTo(new LogicPrototypeRes(true, "ce-ces"));
    }

    @Test
    void strategyTreeRoutesBySwitch(@Autowired DefaultTreeTestFactory factory) throws Exception {
        // The request flag selects the branch: false leads to the business node's success result,
        // true to an error result.
        assertThat(factory.strategyHandler().apply(new TreeReq(false), new DefaultTreeTestFactory.DynamicContext()))
                .isEqualTo(new TreeRes(true, "业务节点执行逻辑结果"));
        assertThat(factory.strategyHandler().apply(new TreeReq(true), new DefaultTreeTestFactory.DynamicContext()))
                .isEqualTo(new TreeRes(false, "节点错误"));
    }

    // ---------------------------------------------------------------- helpers

    private String call(String path) {
        // Asserts status 200 before handing back the body, so calls expected to fail use rest
        // directly instead.
        ResponseEntity<String> response = rest.getForEntity(path, String.class);
        assertThat(response.getStatusCodeValue()).isEqualTo(200);
        return response.getBody();
    }

    private String mvcCall(String path, String address) throws Exception {
        // MockMvc opens no socket, so the post-processor sets the remote address the IP limiter
        // reads.
        return mvc.perform(get(path).with(request -> {
            request.setRemoteAddr(address);
            return request;
        })).andReturn().getResponse().getContentAsString();
    }

    private void publish(String topic) {
        assertThat(call("/mqtt/publish?topic=" + topic)).isEqualTo("发布成功");
    }

    private static MqttMessageEvent event(String topic) {
        // argThat registers a matcher and returns null, so event() is only meaningful inside a
        // verify call.
        return argThat(e -> topic.equals(e.getTopic()) && PAYLOAD.equals(e.getMessage()));
    }

    // Polls every 200 ms and fails with "waited 30 s" once 30 seconds have passed without the
    // condition holding.
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertThat(System.currentTimeMillis()).as("waited 30 s").isLessThan(end);
            Thread.sleep(200);
        }
    }

    // A static field initializer cannot throw a checked exception, so the IOException from the
    // constructor is rethrown unchecked.
    private static TestBroker newBroker() {
        try {
            return new TestBroker();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
