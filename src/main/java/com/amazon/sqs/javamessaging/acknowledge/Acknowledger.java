package com.amazon.sqs.javamessaging.acknowledge;

import com.amazon.sqs.javamessaging.message.SQSMessage;

import javax.jms.JMSException;

/**
 * Acknowledges received messages; the library's caller hands its implementation in.
 */
public interface Acknowledger {

    void acknowledge(SQSMessage message) throws JMSException;
}
