// Texture times diffuse colour, lit by the vertex light; opacity and alpha test from the material.
#ifdef GL_ES
precision mediump float;
#endif

varying vec2 v_texCoord0;
varying vec3 v_light;

#ifdef diffuseTextureFlag
uniform sampler2D u_diffuseTexture;
#endif
#ifdef diffuseColorFlag
uniform vec4 u_diffuseColor;
#endif
#ifdef blendedFlag
uniform float u_opacity;
#endif
#ifdef alphaTestFlag
uniform float u_alphaTest;
#endif

void main() {
	vec4 color = vec4(1.0);
#ifdef diffuseTextureFlag
	color *= texture2D(u_diffuseTexture, v_texCoord0);
#endif
#ifdef diffuseColorFlag
	color *= u_diffuseColor;
#endif
#ifdef blendedFlag
	color.a *= u_opacity;
#endif
#ifdef alphaTestFlag
	if (color.a <= u_alphaTest)
		discard;
#endif
	gl_FragColor = vec4(color.rgb * min(v_light, vec3(1.0)), color.a);
}
