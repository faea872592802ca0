// Position, diffuse texture coordinates, and per-vertex light from the ambient cube and the
// directional lights that DefaultShader hands in.
attribute vec3 a_position;
uniform mat4 u_projViewTrans;
uniform mat4 u_worldTrans;
varying vec2 v_texCoord0;
varying vec3 v_light;

#ifdef normalFlag
attribute vec3 a_normal;
uniform mat3 u_normalMatrix;
#endif

#ifdef texCoord0Flag
attribute vec2 a_texCoord0;
#endif

#ifdef diffuseTextureFlag
uniform vec4 u_diffuseUVTransform;
#endif

#if defined(lightingFlag) && defined(normalFlag)
uniform vec3 u_ambientCubemap[6];
#if numDirectionalLights > 0
struct DirectionalLight {
	vec3 color;
	vec3 direction;
};
uniform DirectionalLight u_dirLights[numDirectionalLights];
#endif
#endif

void main() {
	v_texCoord0 = vec2(0.0);
#if defined(texCoord0Flag) && defined(diffuseTextureFlag)
	v_texCoord0 = u_diffuseUVTransform.xy + a_texCoord0 * u_diffuseUVTransform.zw;
#endif

	v_light = vec3(1.0);
#if defined(lightingFlag) && defined(normalFlag)
	vec3 n = normalize(u_normalMatrix * a_normal);
	vec3 w = n * n;
	v_light = w.x * (n.x >= 0.0 ? u_ambientCubemap[0] : u_ambientCubemap[1])
		+ w.y * (n.y >= 0.0 ? u_ambientCubemap[2] : u_ambientCubemap[3])
		+ w.z * (n.z >= 0.0 ? u_ambientCubemap[4] : u_ambientCubemap[5]);
#if numDirectionalLights > 0
	for (int i = 0; i < numDirectionalLights; i++) {
		v_light += u_dirLights[i].color * max(dot(n, -u_dirLights[i].direction), 0.0);
	}
#endif
#endif

	gl_Position = u_projViewTrans * u_worldTrans * vec4(a_position, 1.0);
}
