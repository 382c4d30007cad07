/*
 * Holds a short URL, its long form and annotations. Each annotation has a type string and an
 * object carrying an image URL, a stream URL, picture ids and a display name.
 */
package com.dordenex.happy.laugh.db.entity;

import java.io.Serializable;
import java.util.List;

public class ShortUrlEntity implements Serializable {
	private String url_short;
	private String url_long;
	private List<Annotations> annotations;

	public String getUrl_short() {
		return url_short;
	}

	public String getUrl_long() {
		return url_long;
	}

	public List<Annotations> getAnnotations() {
		return annotations;
	}

	/**
	 * The nested classes are not static, so creating one directly needs an enclosing
	 * ShortUrlEntity instance.
	 */
	public class Stream {
		private String url;

		public String getUrl() {
			return url;
		}
	}

	public class Image {
		private String url;

		public String getUrl() {
			return url;
		}
	}

	/**
	 * Inside ShortUrlEntity the name Object refers to this class, not java.lang.Object, so the
	 * field of type Object in Annotations means this type.
	 */
	public class Object {
		private Image image;
		private Stream stream;
		private List<String> pic_ids;
		private String display_name;

		public Image getImage() {
			return image;
		}

		public Stream getStream() {
			return stream;
		}

		public List<String> getPic_ids() {
			return pic_ids;
		}

		public String getDisplay_name() {
			return display_name;
		}
	}

	public class Annotations {
		private String object_type;
		private Object object;

		public String getObject_type() {
			return object_type;
		}

		public Object getObject() {
			return object;
		}
	}
}
