/*
 * Wraps one HTTP response from an HttpURLConnection, with the status code and message read when
 * the object is built. Header reads header values straight from the connection. Body and TBody
 * read the body once, decode gzip, cache the bytes and turn them into text, JSON or typed objects
 * with fastjson, using the charset chosen by decoding(). download instead streams the body to a
 * file or stream without keeping it in memory. Handlers built from the given builders run in
 * handle(), and each non-null return value is stored in handleResults. TResult presents those
 * values filtered by class as a read-only collection, so results stay empty until handle() has
 * run.
 */
package com.obranex.lib.smith.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.ParameterizedTypeImpl;
import com.obranex.lib.smith.utils.BuffWriter;
import com.obranex.lib.smith.utils.Gzip;
import com.obranex.lib.smith.utils.RW;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("WeakerAccess")
public class Response {
	private static final Logger log = LoggerFactory.getLogger("Response");
	/**
	 * Initial buffer capacity given to BuffWriter when the whole body is read into memory.
	 */
	private static final int BUFF_SIZE = 1024;
	
	public final int code;
	public final String message;
	public final HttpURLConnection connection;
	/**
	 * Used only by Body.toString, and so by every text and JSON conversion; it stays UTF-8 unless
	 * decoding() replaces it.
	 */
	private Charset charset = StandardCharsets.UTF_8;
	
	/**
	 * Decoded body cache: null until getBody first reads it, or an empty array once write has
	 * drained the stream for a download.
	 */
	private byte[] body;
	public final String src;
	/**
	 * One handler per builder, each bound to this response, kept in builder order and run in that
	 * order by handle().
	 */
	final List<ResponseHandler> handlers;
	
	private final RequestImpl impl;
	
	/**
	 * body(code) always matches this response's own code, so it never returns null here; if the
	 * body was not read yet, this reads it from the connection.
	 */
	public void logError(final String tips) {
		log.error("<{}> {}: [resp err] {} {}", src, tips, code, message);
		log.error("<{}> {}: [resp err] {}", src, tips, body(code).toString());
	}
	
	/**
	 * Codes 400 and above read from the error stream, where HttpURLConnection keeps error bodies;
	 * getInputStream throws for those codes.
	 */
	private InputStream getBodyStream() throws IOException {
		if (code < 400) {
			return connection.getInputStream();
		}
		else {
			return connection.getErrorStream();
		}
	}
	
	@SneakyThrows
	private byte[] getBody() {
		// The connection stream can be read only once, so later calls return the stored bytes.
		if (body != null) return body;
		
		final BuffWriter writer = new BuffWriter(BUFF_SIZE);
		try (final InputStream input = getBodyStream()) {
			writer.writeFrom(input);
			byte[] data = writer.getBytes();
			// Only gzip is decoded; any other encoding is logged and the raw bytes become the
			// body.
			final String encoding = header().get("Content-Encoding");
			if ("gzip".equals(encoding)) {
				final int srcSize = data.length;
				data = Gzip.uncompress(data);
				log.debug("<{}> Content-Encoding gzip: src size {}", this.src, srcSize);
			}
			else if (encoding != null) {
				log.error("<{}> unsupported Content-Encoding {}", this.src, encoding);
			}
			
			this.body = data;
		}
		
		log.debug("<{}> get body size {}", this.src, this.body.length);
		return this.body;
	}
	
	@SneakyThrows
	private boolean write(final OutputStream output) {
		int bodySize = 0;
		try (final InputStream input = getBodyStream()) {
			final String encoding = header().get("Content-Encoding");
			if ("gzip".equals(encoding)) {
				try (GZIPInputStream in = new GZIPInputStream(input)) {
					bodySize = RW.channel(in, output);
				}
			}
			else if (encoding == null) {
				bodySize = RW.channel(input, output);
			}
			else {
				log.error("<{}> unsupported Content-Encoding {}", this.src, encoding);
				return false;
			}
			
			// Marks the body as consumed, so a later getBody returns an empty array instead of
			// reading the drained stream again.
			this.body = new byte[0];
		}
		
		log.debug("<{}> get body size {}", this.src, bodySize);
		return true;
	}
	
	private void setBody(final byte[] bytes) {
		this.body = bytes;
	}
	
	/**
	 * Affects only later text and JSON conversions, not the stored bytes; returns this for
	 * chaining.
	 */
	public Response decoding(final Charset charset) {
		this.charset = charset;
		return this;
	}
	
	/**
	 * Handlers are built before the status is read; getResponseCode completes the request if
	 * needed, so code and message are fixed from here on, and connection errors propagate as
	 * IOException.
	 */
	Response(final RequestImpl impl, final String src, final List<ResponseHandler.Builder> builders, final HttpURLConnection connection) throws IOException {
		this.impl = impl;
		this.src = src;
		// Anonymous LinkedList subclass that fills itself in its initializer, keeping builder
		// order.
		this.handlers = new LinkedList<ResponseHandler>() {{
			for (final ResponseHandler.Builder builder : builders) add(builder.build(Response.this));
		}};
		this.connection = connection;
		this.code = connection.getResponseCode();
		this.message = connection.getResponseMessage();
	}
	
	/**
	 * 获取响应头
	 *
	 */
	public class Header {
		/**
		 * Returns every value for the key from the connection's header map, or null when the
		 * header is absent.
		 */
		public List<String> getList(final String key) {
			return connection.getHeaderFields().get(key);
		}
		
		public String get(final String key) {
			return connection.getHeaderField(key);
		}
		
		public String get(final String key, final String defaultValue) {
			final String s = get(key);
			if (s == null) return defaultValue;
			else return s;
		}
		
		/**
		 * Gives defaultValue when the header is missing or not a number, as getHeaderFieldLong
		 * does; the int overload behaves the same way.
		 */
		public long get(final String key, final long defaultValue) {
			return connection.getHeaderFieldLong(key, defaultValue);
		}
		
		public int get(final String key, final int defaultValue) {
			return connection.getHeaderFieldInt(key, defaultValue);
		}
	}
	
	public Header header() {
		return new Header();
	}
	
	/**
	 * 获取请求结果
	 *
	 */
	public class Body {
		/**
		 * Each call decodes the cached bytes again with the current charset; the first conversion
		 * on any Body is what reads the network stream.
		 */
		@Override
		public String toString() {
			return new String(getBody(), charset);
		}
		
		/**
		 * Returns a copy, so callers cannot change the cached body.
		 */
		public byte[] toBytes() {
			byte[] b = getBody();
			byte[] r = new byte[b.length];
			System.arraycopy(b, 0, r, 0, b.length);
			return r;
		}
		
		public JSONObject toJson() {
			return JSON.parseObject(toString());
		}

		public String toPrettyJson() {
			return JSON.toJSONString(toJson(), SerializerFeature.PrettyFormat);
		}
		
		public JSONArray toJsonArray() {
			return JSON.parseArray(toString());
		}

		public String toPrettyJsonArray() {
			return JSON.toJSONString(toJsonArray(), SerializerFeature.PrettyFormat);
		}
	}
	
	/**
	 * cls is the target type; clsArr holds the same type as the single type argument for
	 * List<cls>.
	 */
	public class TBody<T> extends Body {
		private final Type cls;
		private final Type[] clsArr;
		public TBody(final Type cls) {
			this.cls = cls;
			this.clsArr = new Type[] {cls};
		}
		
		@SuppressWarnings("unchecked")
		public T toType() {
			return JSON.parseObject(toString(), cls);
		}
		
		@SuppressWarnings("unchecked")
		public List<T> toList() {
			// Builds the generic type List<cls> with no owner type so fastjson creates each
			// element as cls; for example, Foo gives List<Foo>.
			return JSON.parseObject(toString(), new ParameterizedTypeImpl(clsArr, null, List.class));
		}
	}
	
	@SuppressWarnings("unchecked")
	public <T> TBody<T> body(final Type cls, final int handleCode, final int ... handleCodes) {
		if (shouldHandle(handleCode, handleCodes)) return new TBody<>(cls);
		else return null;
	}
	
	@SuppressWarnings("unchecked")
	public <T> TBody<T> body(final Type cls) {
		return new TBody<>(cls);
	}
	
	/**
	 * Same status filter as the typed overload, but yields an untyped Body.
	 */
	public Body body(final int handleCode, final int ... handleCodes) {
		if (shouldHandle(handleCode, handleCodes)) return new Body();
		else return null;
	}
	
	public Body body() {
		return new Body();
	}
	
	/**
	 * 以下载的方式获取请求结果
	 */
	@SneakyThrows
	public boolean download(final File file) {
		// A directory target, a non-2xx status, an existing file that cannot be deleted, or a
		// parent that is a file or cannot be created is each logged and returns false rather than
		// throwing.
		if (file.isDirectory()) {
			logError("download but target file is directory: " + file);
			return false;
		}
		// Integer division keeps only the status class: 204 / 100 = 2 passes, while 302 / 100 = 3
		// fails.
		if (this.code / 100 != 2) {
			logError("download net error");
			return false;
		}
		if (file.exists() && file.length() > 0) {
			if (!file.delete()) {
				logError("download but target file cleanup failed: " + file);
				return false;
			}
		}
		
		// The canonical form gives even a bare relative name such as out.bin a parent directory to
		// check; getParentFile on the bare name would be null.
		final File parent = file.getCanonicalFile().getParentFile();
		if (parent.isFile()) {
			logError("download but target parent is file: " + file);
			return false;
		}
		if (!parent.exists()) {
			if (!parent.mkdirs()) {
				logError("download but target parent mkdirs failed: " + file);
				return false;
			}
		}
		
		// The file stream is closed once download(output) returns or throws.
		try (final FileOutputStream output = new FileOutputStream(file)) {
			return download(output);
		}
	}
	
	/**
	 * 以下载的方式获取请求结果
	 */
	public boolean download(final OutputStream output) {
		// This local code shadows the field and holds only the hundreds digit of the status.
		int code = this.code / 100;
		if (code != 2) {
			logError("download net error");
			return false;
		}
		
		return write(output);
	}
	
	/**
	 * Compares the status exactly against handleCode and each varargs value; with no varargs, only
	 * handleCode counts.
	 */
	private boolean shouldHandle(final int handleCode, final int [] handleCodes) {
		if (handleCode == code) return true;
		for (final int c : handleCodes) if (c == code) return true;
		return false;
	}
	
	/**
	 * 这些执行完毕后的结果
	 */
	private final List<Object> handleResults = new LinkedList<>();
	
	/**
	 * Every handler runs even after an earlier one throws, so results from the others are still
	 * stored. All exceptions are then printed, and one RuntimeException reports how many there
	 * were.
	 */
	void handle() {
		if (this.handlers.size() == 0) return;
		
		int handleCount = 0;
		final List<Exception> exceptions = new LinkedList<>();
		for (final ResponseHandler handler : this.handlers) {
			try {
				if (handler.handle(handleResults, impl)) handleCount++;
			}
			catch (final Exception e) {
				exceptions.add(e);
			}
		}
		
		if (exceptions.size() > 0) {
			for (final Exception exception : exceptions) exception.printStackTrace();
			throw new RuntimeException("get " + exceptions.size() + " exception(s) when handle execute");
		}
	}
	
	public static class ResultReadonlyException extends RuntimeException {
		public ResultReadonlyException(final Class<?> cls) {
			super(String.format("TResult<%s> is read only", cls.getSimpleName()));
		}
	}
	
	/**
	 * Base for the result views: each mutating Collection method throws ResultReadonlyException
	 * naming cls, which the Lombok constructor sets.
	 */
	@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
	@SuppressWarnings("NullableProblems")
	private static abstract class TResultReadonly<T> implements Collection<T> {
		protected final Class<T> cls;
		
		@Override
		public boolean add(final T t) {
			throw new ResultReadonlyException(this.cls);
		}
		
		@Override
		public boolean remove(final Object o) {
			throw new ResultReadonlyException(this.cls);
		}
		
		@Override
		public boolean addAll(@NonNull final Collection<? extends T> c) {
			throw new ResultReadonlyException(this.cls);
		}
		
		@Override
		public boolean removeAll(@NonNull final Collection<?> c) {
			throw new ResultReadonlyException(this.cls);
		}
		
		@Override
		public boolean retainAll(@NonNull final Collection<?> c) {
			throw new ResultReadonlyException(this.cls);
		}
		
		@Override
		public void clear() {
			throw new ResultReadonlyException(this.cls);
		}
	}
	
	/**
	 * Live view over handleResults that holds only entries whose runtime class is cls or a subtype
	 * of it; it keeps no copy of its own.
	 */
	@SuppressWarnings("NullableProblems")
	public class TResult<T> extends TResultReadonly<T> {
		TResult(final Class<T> cls) {
			super(cls);
		}
		
		/**
		 * Subtype check through isAssignableFrom, so result(Object.class) matches every result,
		 * and null never matches.
		 */
		private boolean isMatch(final Object o) {
			if (o == null) return false;
			return cls.isAssignableFrom(o.getClass());
		}
		
		/**
		 * -1 means not yet counted; the count is computed once and then kept, so entries added to
		 * handleResults after the first size() call do not change it.
		 */
		private int size = -1;
		@Override
		public int size() {
			if (size == -1) {
				int c = 0;
				for (final Object o : handleResults) if (isMatch(o)) c++;
				size = c;
			}
			return size;
		}
		
		@Override
		public boolean isEmpty() {
			return size() <= 0;
		}
		
		@Override
		public boolean contains(final Object o) {
			return handleResults.contains(o);
		}
		
		@Override
		public Iterator<T> iterator() {
			return new Iterator<T>() {
				private final Iterator<?> it = handleResults.iterator();
				private T curr = null;
				{
					getNext();
				}
				
				// Moves to the next matching entry and leaves curr null when none remain; handle()
				// never stores null results, so null can mark the end.
				private void getNext() {
					this.curr = null;
					while (it.hasNext()) {
						final Object o = it.next();
						if (isMatch(o)) {
							this.curr = (T) o;
							break;
						}
					}
				}
				
				@Override
				public boolean hasNext() {
					return curr != null;
				}
				
				@Override
				public T next() {
					final T c = curr;
					getNext();
					return c;
				}
			};
		}
		
		@Override
		public Object[] toArray() {
			// Creates an Object array of size() slots and fills it through the filtered iterator.
			return toArr((T[]) new Object[size()]);
		}
		
		@Override
		@SuppressWarnings("unchecked")
		public <ARRAY> ARRAY[] toArray(final ARRAY[] a) {
			// The component type must be exactly cls, so arrays of a subtype or supertype are
			// rejected. The given array is filled in place up to its length and never grown; for
			// example, a length-2 array with 3 matches keeps the first 2.
			final Class<?> componentType = a.getClass().getComponentType();
			if (componentType == this.cls) {
				return (ARRAY[]) toArr((T[]) (Object[]) a);
			}
			else {
				throw new RuntimeException(String.format("param array component type invalid: %s required, get %s", this.cls.getSimpleName(), componentType));
			}
		}
		
		private T[] toArr(final T[] a) {
			final Iterator<T> iterator = iterator();
			for (int i = 0; i < a.length && iterator.hasNext(); i++) {
				a[i] = iterator.next();
			}
			return a;
		}
		
		@Override
		public boolean containsAll(@NonNull final Collection<?> c) {
			return new HashSet<>(handleResults).containsAll(c);
		}
		
		/**
		 * First matching result in handler order, or null when none matches; the overload below
		 * returns defaultValue instead.
		 */
		public T first() {
			final Iterator iterator = iterator();
			if (iterator.hasNext()) {
				return (T) iterator.next();
			}
			else {
				return null;
			}
		}
		
		public T first(final T defaultValue) {
			final Iterator iterator = iterator();
			if (iterator.hasNext()) {
				return (T) iterator.next();
			}
			else {
				return defaultValue;
			}
		}
	}
	
	/**
	 * 获取执行成功之后handle的结果
	 */
	@SuppressWarnings("unchecked")
	public <T> TResult<T> result(final Class<T> cls) {
		// Each call returns a new view, which counts its matches on first use of size().
		return new TResult<>(cls);
	}
	
	@SuppressWarnings("unchecked")
	public <T> TResult<List<T>> listResult(final Class<T> cls) {
		// The cast only supplies the generic type, so the view matches any List result; its
		// element class is never checked.
		final Class<List<T>> lc = (Class<List<T>>) (Class<?>) List.class;
		return new TResult<>(lc);
	}
}
